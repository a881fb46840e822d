/*
 * Starts activities from intents as the system would and follows the chain of screens they start.
 * start and firstStart run the launch intent's splash screen and open what it started. follow
 * reads the next started intent from an activity or else from the application. Every controller
 * that open builds goes into a static list shared by all calls, which stays filled across tests
 * until close empties it.
 */
package org.valrito.noorreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;

/**
 * Uses the app as a person does from its launcher: starts the launcher's screen, then follows the
 * screens that the app itself starts. close() ends the screens it started (call it in @After).
 */
public final class Launcher {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Launcher() {
    }

    /**
     * The launcher's splash screen, then the screen it opens (the intro taken as seen), as a later
     * start finds the app: the first start's load of the bundled data is done.
     */
    public static Activity start() {
        // This preference, set before the splash reads it, is the only difference from firstStart.
        Configuration.getInstance().putPreferenceByKey(ConfigKey.INTERNAL_DATA_LOADED, true);
        return firstStart();
    }

    /**
     * The first start of a new install on a device with free space (the intro taken as seen): the
     * splash screen, which loads the bundled data, then the screen it opens.
     */
    public static Activity firstStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the device the storage that the first start's data load needs.
        TestBooks.registerStorage();
        Configuration.getInstance().putPreferenceByKey(ConfigKey.SUBSCRIPTION_INTRO_VISITED, true);
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The looper clock first jumps 2 s, then polling waits until the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Await.until("the splash's end", splash::isFinishing);
        return follow(splash);
    }

    /** The next screen that from started (or else the app, for a start from its context), started. */
    public static Activity follow(Activity from) {
        // getNextStartedActivity consumes the intent, so a second follow from the same activity
        // gets the screen started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            // Screens started from the application context are recorded on the application's
            // shadow, not the activity's.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return open(next);
    }

    /** The screen of type that from started, past others it started before (the update prompt). */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Ui.started returns null when no screen of that type was started, which fails here.
        Intent next = Ui.started(from, type);
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no " + type.getSimpleName());
        }
        return type.cast(open(next));
    }

    /** Starts the screen that the intent names, as Android does for the app. */
    public static Activity open(Intent intent) {
        try {
            // Needs an explicit intent: the component's class is loaded by name and must be an
            // Activity, or asSubclass throws.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Recorded so that close can end the screen later.
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the screens started since the last call. */
    public static void close() {
        for (ActivityController<?> controller : started) {
            // Screens already destroyed are passed over; the rest go through pause, stop and
            // destroy in the system's order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Cleared whether or not a screen was skipped, so the next test starts from an empty list.
        started.clear();
    }
}
