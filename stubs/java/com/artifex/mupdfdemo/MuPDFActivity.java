// Stand-in for MuPDF's viewer activity (the MuPDF renderer is not part of this build): it shows
// the title of the document it was asked to open (extra "doc_title") and that it cannot render it.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Only this extra is read; MuPDF's viewer opens the intent's data.
        String title = getIntent().getStringExtra("doc_title");
        text.setText((title == null ? "" : title + "\n") + "PDF viewing is not available in this build.");
        setContentView(text);
    }
}
