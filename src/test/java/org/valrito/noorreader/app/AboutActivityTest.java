/*
 * Checks the about screen. The first test opens it the way the settings screen does and follows
 * the web view from hidden to shown. The second gives an asset name with no file behind it and
 * expects a not-found page.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.valrito.noorreader.R;
import org.valrito.noorreader.settings.SettingsActivity;
import org.valrito.noorreader.settings.SettingsPreferenceFragment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** The settings' "about" entry shows about.html as a page, once the web view has loaded it. */
    @Test
    public void showsTheAssetPageOfTheSettingsEntry() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        // Runs pending main-looper work so the settings fragment is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsPreferenceFragment fragment = (SettingsPreferenceFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // The fragment's listener is called directly with the about preference, as a click on that
        // entry would call it.
        fragment.clickListener.onPreferenceClick(fragment.findPreference(fragment.getString(R.string.settings_pref_about_us)));
        Intent intent = shadowOf(settings).getNextStartedActivity();

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(fragment.getString(R.string.about_us), about.getTitle().toString());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(about.webView).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.startsWith("<html>") && page.data.contains("<h3>Noor Reader</h3>"));
        // The web view stays invisible until its client hears that the page has finished loading.
        assertEquals(View.INVISIBLE, about.webView.getVisibility());

        // Robolectric's web view never finishes a load by itself, so the test calls onPageFinished
        // with the page's base URL.
        shadowOf(about.webView).getWebViewClient().onPageFinished(about.webView, page.baseUrl);
        assertEquals(View.VISIBLE, about.webView.getVisibility());
    }

    /** A missing asset shows a "not found" page. */
    @Test
    public void missingAssetShowsNotFound() {
        // The extras name a title and an asset file that doesn't exist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
                .putExtra("title", "Help").putExtra("asset_file", "help_404.html");
        WebView webView = Robolectric.buildActivity(AboutActivity.class, intent).setup().get().webView;
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("file not found!"));
    }
}
