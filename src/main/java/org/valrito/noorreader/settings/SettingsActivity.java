/*
 * Sets the title, the up button and the layout, then puts the preference fragment in its
 * container.
 */
package org.valrito.noorreader.settings;

import android.os.Bundle;

import org.valrito.noorreader.R;

import unnamed.BaseActivity;

/**
 * The settings screen: hosts SettingsPreferenceFragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        enableParentActivity(true);
        setContentView(R.layout.activity_settings);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already there, and replacing it would drop its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsPreferenceFragment())
                    .commit();
        }
    }
}
