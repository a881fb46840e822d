/*
 * Dictionary screen: sets its title and layout when created, and marks the dictionary entry as the
 * selected drawer item on every resume.
 */
package org.valrito.noorreader.dictionary.ui;

import android.os.Bundle;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.BaseActivity;

public class DictionaryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_dictionary));
        setContentView(R.layout.activity_dictionary);
    }

    @Override
    public void onResume() {
        super.onResume();
        Configuration.getInstance().setSelectedDrawerItem(R.string.nav_dictionary);
    }
}
