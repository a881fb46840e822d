/*
 * Tests the update prompt. The store screen's version check starts UpdateActivity, whose views
 * show the version and change log and whose update button opens a market page. applyUpdateResult
 * is also called directly against a saved user choice, to see when a check the user did not ask
 * for shows the prompt. With a listed store installed, the button opens a chooser aimed at that
 * store. save writes the choice into the same preferences the update singleton reads.
 */
package org.valrito.applicationupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.store.ui.StoreActivity;

import unnamed.AppVersion;
import unnamed.UpdateApi;

@RunWith(StubServerRunner.class)
public class UpdateActivityTest {
    /**
     * Version code 2 matches the code that save records, so each saved choice applies to this
     * version.
     */
    private static final String VERSION = "{\"VersionCode\": 2, \"VersionName\": \"1.1\", \"Markets\": [{\"Market\": \"bazaar\"}]}";

    /** The store asks the server for the latest version; the prompt shows it, and "update" opens the store app's page. */
    @Test
    public void storeStartPromptsForTheNewVersion() {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // The version check runs in the background, so the prompt's intent is polled with peek and
        // only then consumed.
        Await.until("the version", () -> shadowOf(store).peekNextStartedActivity() != null);
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());

        UpdateActivity prompt = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertEquals("Version 1.1 is available.", prompt.detailsView.getText().toString());
        assertEquals(View.VISIBLE, prompt.cancelButton.getVisibility());
        assertEquals(View.GONE, prompt.ignoreButton.getVisibility());
        ShadowWebView.LoadDataWithBaseURL changeLog = shadowOf(prompt.changeLogWebView).getLastLoadDataWithBaseURL();
        assertTrue(changeLog.data, changeLog.data.contains("Support tickets.<br/>A home-screen widget"));

        prompt.updateButton.performClick();
        Intent market = shadowOf(prompt).getNextStartedActivity();
        // With no listed store installed, the button targets the Play Store package directly with
        // the market URI.
        assertEquals("market://details?id=org.valrito.noorreader", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    /** A check the user didn't ask for respects the saved choice for that version: "later" waits 3 days. */
    @Test
    public void savedChoiceDecidesAQuietCheck() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUpdate update = ApplicationUpdate.getInstance();
        // Points the singleton at the preferences that save writes, so each saved choice is what
        // the next call reads.
        update.preferences = app.getSharedPreferences("application_update", 0);
        AppVersion version = UpdateApi.getJson().fromJson(VERSION, AppVersion.class);

        save(update, ApplicationUpdate.UserAction.Action.LATER, 2);
        // The fourth argument says whether the user asked for the check: false, a quiet check, is
        // held back by a LATER two days old, while true shows the prompt anyway.
        ApplicationUpdate.applyUpdateResult(update, app, version, false, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        ApplicationUpdate.applyUpdateResult(update, app, version, true, null);
        assertEquals(UpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // At three days the LATER wait has run out, so even the quiet check prompts.
        save(update, ApplicationUpdate.UserAction.Action.LATER, 3);
        ApplicationUpdate.applyUpdateResult(update, app, version, false, null);
        assertEquals(UpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // IGNORE still holds back the quiet check after 30 days.
        save(update, ApplicationUpdate.UserAction.Action.IGNORE, 30);
        ApplicationUpdate.applyUpdateResult(update, app, version, false, null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** With a listed store app installed, "update" offers that store's page of the app. */
    @Test
    public void updateOpensAListedInstalledStore() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName details = new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A store activity with a VIEW filter for the market scheme in the default category lets
        // the package manager resolve market URIs to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);

        Intent intent = new Intent(app, UpdateActivity.class).putExtra("app_version", VERSION);
        UpdateActivity prompt = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        prompt.updateButton.performClick();
        // With a store found, the market intent is wrapped in a chooser whose EXTRA_INTENT targets
        // that store's component.
        Intent chooser = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.farsitel.bazaar", target.getComponent().getPackageName());
        assertEquals("market://details?id=org.valrito.noorreader", target.getDataString());
    }

    /**
     * Stores a UserAction for version code 2, dated daysAgo days before now and serialised with
     * the update API's JSON so the app can read it back; commit writes at once, so the very next
     * call sees it.
     */
    private static void save(ApplicationUpdate update, ApplicationUpdate.UserAction.Action action, int daysAgo) {
        Calendar date = Calendar.getInstance();
        // Moves today's date back by daysAgo days; daysAgo 3 gives three days earlier, rolling
        // over month ends as Calendar does.
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        update.preferences.edit().putString("last_user_action", UpdateApi.getJson().toJson(
                new ApplicationUpdate.UserAction(action, 2, date.getTime()))).commit();
    }
}
