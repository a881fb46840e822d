/*
 * Imports a volume, sets the page view type and opens it through BookOpener as the library would,
 * then starts the activity that the app asked for. Settling alternates real sleeps with looper
 * time so that background loading can finish.
 */
package org.valrito.noorreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.app.Configuration;

import unnamed.BookOpener;

/** Opens a library volume in the reader the way the library does, and waits for its work. */
public final class Readers {
    private Readers() {
    }

    /** Imports the volume, opens it with BookOpener in the given view type and waits for its text. */
    public static Activity open(String docId, Configuration.PageViewType type) throws Exception {
        TestBooks.importBook(docId);
        Configuration.getInstance().setPageViewType(type);
        // The part of the id before the underscore is passed as the second argument, e.g. "1003"
        // for "1003_1".
        BookOpener.open(RuntimeEnvironment.getApplication(), docId.split("_")[0], docId);
        // BookOpener starts the reader from the application context, so the intent is read from
        // the application's shadow.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts the activity of an intent that the app built and lets its loading finish. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper while background tasks finish (about two seconds). */
    public static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms real sleep and 100 ms looper time, so about 2 s of each.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
