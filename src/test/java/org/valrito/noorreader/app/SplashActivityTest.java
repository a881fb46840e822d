/*
 * Drives the launcher screen through Robolectric: starting it as the launcher would, running its
 * delay on the main looper, and reading which screen it opened. Starts differ by preferences set
 * beforehand. A later start has the bundled-data flag set. A first start runs the data load and
 * waits for it. A changed storage directory takes the warning path. Each test's network state,
 * free space and install time are arranged before launch, since the splash reads them during
 * setup.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.ui.StoreActivity;

import unnamed.RatePrompt;

/** The launcher screen: its checks on start and where it leads after its delay. */
@RunWith(StubServerRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intro, which the splash opens until it has been seen, is ActivityIntroTest's. */
    @Before
    public void introSeen() {
        Configuration.getInstance().putPreferenceByKey(ConfigKey.SUBSCRIPTION_INTRO_VISITED, true);
    }

    /**
     * Builds from the package's launch intent, so the splash receives the same intent as a tap on
     * the launcher icon.
     */
    private ActivityController<SplashActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch);
    }

    /** A later start: the first start's load of the bundled data is done. */
    private SplashActivity start() {
        // With this flag set the splash skips importing the bundled books.
        Configuration.getInstance().putPreferenceByKey(ConfigKey.INTERNAL_DATA_LOADED, true);
        return launch().setup().get();
    }

    /** The first start, which loads the bundled data: assets/data/betadata.jpg and assets/s.json. */
    private SplashActivity firstStart() {
        SplashActivity splash = launch().setup().get();
        // Setup only starts the load; the imported books and preferences are checked after this
        // task reports finished.
        Await.until("the bundled books", () -> splash.dataLoadTask.isFinished());
        return splash;
    }

    /** Runs the splash's delay; returns the screen it opened, or null. */
    private static String next(SplashActivity splash) {
        // Advances the main looper by exactly the splash's own delay, so its posted navigation
        // runs; a screen that opens nothing yields null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.delayMillis));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void emptyLibraryOnlineOpensTheStoreAfterTheDelay() {
        // A known install time, so the rating prompt's stored install date can be checked against
        // it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1000L;
        SplashActivity splash = start();
        // Nothing opens before the delay has run.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(StoreActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        // One start records one launch, both in the prompt's preferences and in its static
        // counter.
        SharedPreferences rate = app.getSharedPreferences("RateThisApp", 0);
        assertEquals(1, rate.getInt("rta_launch_times", 0));
        assertEquals(1, RatePrompt.launchTimes);
        assertEquals(1000L, rate.getLong("rta_install_date", 0L));
    }

    @Test
    public void offlineOpensTheLibrary() {
        // Offline, the splash opens the library even though the library is empty, where the online
        // start opens the store.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(LibraryActivity.class.getName(), next(start()));
    }

    @Test
    public void unwritableStorageWarnsAndClosesTheApp() {
        // A storage directory under the files directory that was never created, which the splash
        // reports as unusable.
        Configuration.getInstance().putPreferenceByKey(ConfigKey.STORAGE_DIRECTORY,
                new File(app.getFilesDir(), "removed/card").getPath());
        SplashActivity splash = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.media_apprunning),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // After the warning nothing opens, even once the delay has passed.
        assertNull(next(splash));
    }

    @Test
    public void firstRunImportsTheBundledBooksThenOpensTheLibrary() throws Exception {
        // Registers free storage so the bundled import can write its books.
        TestBooks.registerStorage();
        SplashActivity splash = firstStart();
        // This message shows while the bundled books load.
        assertEquals(app.getString(R.string.preparing_books_message),
                ((TextView) splash.findViewById(R.id.textView)).getText().toString());
        assertEquals(LibraryActivity.class.getName(), next(splash));
        // The bundled volume is in the library, owned as in-app, and its series is filed under
        // subject 4002.
        assertTrue(LibraryDataProvider.getInstance().documentExists("1002_1"));
        assertEquals(Ownership.IN_APP, ReaderApp.getBookService().getBookContext("1002_1").ownership);
        assertEquals("1002", LibraryDataProvider.getInstance().getSeriesBySubject("4002").get(0).getId());
        assertTrue(Configuration.getInstance().preferences.getBoolean(ConfigKey.INTERNAL_DATA_LOADED.getKey(), false));
    }

    @Test
    public void aBundledBookThatFailsToImportIsReported() throws Exception {
        // no free space registered: the import finds the disk full
        SplashActivity splash = firstStart();
        // The count argument of 1 means one bundled book failed.
        assertEquals(app.getString(R.string.info_data_load_failed, 1),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // With the import failed the library stays empty, so the online splash goes to the store
        // as in the first test.
        assertEquals(StoreActivity.class.getName(), next(splash));
    }
}
