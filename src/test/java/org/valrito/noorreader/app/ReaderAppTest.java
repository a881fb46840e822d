/*
 * Exercises the application object's start and the background work it launches: binding the book
 * service, recording the installed version, migrating data between versions, the NTP time sync and
 * the subscription check that connectivity broadcasts restart. The tests share static state
 * through ReaderApp, Configuration's preferences, TimeSync.cache and the Subscription singleton.
 * Each test that touches the clock first waits for the sync started at launch to finish, so it
 * cannot race the test's own sync. It then clears the cached clock, and the After hook clears it
 * again so the next test starts unsynced.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.store.Subscription;

import unnamed.SubscriptionInfo;
import unnamed.TimeSync;

/** The application's start (ReaderApp.onCreate) and what it sets going. */
@RunWith(StubServerRunner.class)
public class ReaderAppTest {
    /**
     * The application Robolectric created for this test, cast to ReaderApp so its fields
     * lifecycleListener and ntpTask can be read directly.
     */
    private final ReaderApp app = (ReaderApp) RuntimeEnvironment.getApplication();
    /**
     * Read raw rather than through Configuration getters, so the asserts see exactly what onCreate
     * and migrateData wrote.
     */
    private final SharedPreferences preferences = Configuration.getInstance().preferences;

    /**
     * Also called from inside tests after the launch sync ends, so the next syncTime call finds no
     * synced clock and syncs again.
     */
    @After
    public void forgetClock() {
        TimeSync.cache.uptime = -1;
        TimeSync.cache.preferences = null;
    }

    @Test
    public void onCreateBindsTheBookServiceAndSetsTheAppUp() {
        // The service is bound in the background after onCreate, so the getter stays null until
        // the binding lands.
        Await.until("the book service", () -> ReaderApp.getBookService() != null);
        assertNotNull(ReaderApp.getBookService().getBookContext("1001_1"));
        assertTrue(ImageLoader.getInstance().isInited());
        // onCreate stores the current version code as the last installed one and raises the
        // first-run flag for it.
        assertEquals(ReaderApp.getVersionCode(), preferences.getInt(ConfigKey.LAST_INSTALLED_VERSION.getKey(), 0));
        assertTrue(preferences.getBoolean(ConfigKey.VERSION_FIRST_RUN.getKey(), false));
        // The same listener object must be registered for connectivity changes; the last test
        // drives it through broadcasts.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .contains(app.lifecycleListener));
    }

    @Test
    public void upgradeRunsTheStepsOfEachOlderVersion() {
        // The package now reports version 42, so migrating from 29 runs every step between 29 and
        // 42.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 42;
        Configuration config = Configuration.getInstance();
        config.putPreferenceByKey(ConfigKey.SEARCH_INDEX_HANDLED, true);
        config.putPreferenceByKey(ConfigKey.DEVICE_ID, "device");
        config.putPreferenceByKey(ConfigKey.LAST_INSTALLED_VERSION, 29);
        app.migrateData();
        assertEquals(42, preferences.getInt(ConfigKey.LAST_INSTALLED_VERSION.getKey(), 0));
        // From 29, a step removes the device id while leaving the search-index flag set.
        assertFalse(preferences.contains(ConfigKey.DEVICE_ID.getKey()));
        assertTrue(preferences.getBoolean(ConfigKey.SEARCH_INDEX_HANDLED.getKey(), false));

        // The last installed version is now 42, equal to the current one, so no step runs and the
        // re-added id survives.
        config.putPreferenceByKey(ConfigKey.DEVICE_ID, "device");
        app.migrateData();
        assertTrue(preferences.contains(ConfigKey.DEVICE_ID.getKey()));

        // Going back to 27 also runs an older step that stores false for the search-index flag.
        // The default of true in the assert means a removed key would fail here; only an explicit
        // false passes.
        config.putPreferenceByKey(ConfigKey.LAST_INSTALLED_VERSION, 27);
        app.migrateData();
        assertFalse(preferences.getBoolean(ConfigKey.SEARCH_INDEX_HANDLED.getKey(), true));
    }

    @Test
    public void timeSyncOfflineGoesStraightToTheNtpServerOnce() {
        // With no active network the sync still succeeds, showing it contacts the NTP server
        // without checking connectivity first.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Await.until("the sync of the start", () -> app.ntpTask.getStatus() == AsyncTask.Status.FINISHED);
        forgetClock();
        ReaderApp.NtpSyncTask sync = new ReaderApp.NtpSyncTask(app);
        // The first call syncs and returns true; the synced time must lie within 2000 ms of the
        // device clock. The second call returns false because the clock is already synced.
        assertTrue(sync.syncTime());
        assertTrue(Math.abs(TimeSync.now().getTime() - new Date().getTime()) < 2000);
        assertFalse(sync.syncTime());
    }

    /** A subscription saved before the clock was synced is trusted once the time sync is done. */
    @Test
    public void timeSyncRefreshesTheSubscriptionStatus() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Await.until("the sync of the start", () -> app.ntpTask.getStatus() == AsyncTask.Status.FINISHED);
        forgetClock();
        // While the clock is unsynced, even a subscription whose dates cover the present is judged
        // violated.
        Subscription.getInstance().setInfo(running());
        assertEquals(Subscription.Status.SUBSCRIPTION_VIOLATED, Subscription.getInstance().currentStatus);
        app.startNtpSync();
        Await.until("the status", () -> Subscription.getInstance().currentStatus == Subscription.Status.SUBSCRIBED);
    }

    @Test
    public void connectionComingBackRestartsTheSubscriptionCheck() {
        // Cleared first so the task awaited next is the one this call creates.
        ReaderApp.subscriptionTask = null;
        ReaderApp.startSubscriptionCheck();
        Await.until("the check", () -> ReaderApp.subscriptionTask.getStatus() == AsyncTask.Status.FINISHED);
        Await.until("the sync of the start", () -> app.ntpTask.getStatus() == AsyncTask.Status.FINISHED);
        // a subscription saved before the clock was synced, then the app's sync, whose own refresh is yet to come
        forgetClock();
        Subscription.getInstance().setInfo(running());
        assertTrue(new ReaderApp.NtpSyncTask(app).syncTime());
        // Thread-safe because EventBus delivers on the posting thread, which can be a background
        // task rather than the test thread.
        List<Subscription.Status> statuses = new CopyOnWriteArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onEvent(Subscription.StatusChange change) {
                statuses.add(change.status);
            }
        };
        EventBus.getDefault().register(listener);
        // Kept to compare identity after each broadcast: a new task object means a restart.
        AsyncTask<?, ?, ?> check = ReaderApp.subscriptionTask;
        AsyncTask<?, ?, ?> sync = app.ntpTask;
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Saved so the same connection can be restored after the loss.
        NetworkInfo connected = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until("the loss", () -> !app.lifecycleListener.connected);
        // Losing the connection leaves the running check in place.
        assertSame(check, ReaderApp.subscriptionTask);
        network.setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until("the return", () -> app.lifecycleListener.connected);
        // The return of the connection replaces the check with a new task.
        assertNotSame(check, ReaderApp.subscriptionTask);
        // the clock is synced: no new time sync; the status is refreshed (the new check then ends it)
        assertSame(sync, app.ntpTask);
        assertTrue(statuses.contains(Subscription.Status.SUBSCRIBED));
        // Waited for before unregistering, so the test does not end with the new check still
        // running.
        Await.until("the new check", () -> ReaderApp.subscriptionTask.getStatus() == AsyncTask.Status.FINISHED);
        EventBus.getDefault().unregister(listener);
    }

    /**
     * An active plan whose start lies in the past and whose expiry lies far ahead, so it counts as
     * subscribed under any synced clock. It is parsed with the app's own Gson so the date format
     * is the one the app reads.
     */
    private static SubscriptionInfo running() {
        return AppGson.GSON.fromJson("{\"PlanName\":\"P\",\"StartDate\":\"2020-01-01 00:00:00\","
                + "\"ExpireDate\":\"2999-01-01 00:00:00\"}", SubscriptionInfo.class);
    }
}
