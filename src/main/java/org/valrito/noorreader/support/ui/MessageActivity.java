/*
 * Shows one message, passed in the launching intent's "message" extra, in a text view with
 * tappable links, under a toolbar whose up button leads to the parent activity.
 */
package org.valrito.noorreader.support.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;

import androidx.appcompat.widget.Toolbar;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorreader.R;

import unnamed.BaseActivity3;

public class MessageActivity extends BaseActivity3 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        enableParentActivity(true);

        TextViewEx messageTextView = (TextViewEx) findViewById(R.id.messages);
        // Without LinkMovementMethod, link spans in the text would be drawn but would not respond
        // to taps.
        messageTextView.setMovementMethod(new LinkMovementMethod());

        messageTextView.setText(getIntent().getCharSequenceExtra("message"));
    }
}
