/*
 * Drives the app's first start through the splash screen into the subscription intro, and checks
 * where each way out of the intro leads. afterSplash builds the splash from the package's launch
 * intent and returns the intent that the splash started once it finishes, so each test sees the
 * app's own routing. The pager's page changes are animated, so scroll steps the main looper in 16
 * ms frames and draws the window between them; without that the current item would not move on.
 * Leaving the intro marks it as seen, so a second start routes elsewhere.
 */
package org.valrito.noorreader.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.SplashActivity;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.ui.StoreActivity;

@RunWith(StubServerRunner.class)
public class ActivityIntroTest {
    /**
     * Robolectric's application for this test; its package manager and package name supply the
     * launch intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Without a subscription the start shows the intro's three pages; "start" on the last opens the store. */
    @Test
    public void startShowsTheIntroOnceWhichEndsInTheStore() {
        Intent intent = afterSplash();
        assertEquals(ActivityIntro.class.getName(), intent.getComponent().getClassName());
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class, intent).setup().get();
        // Three pages, so two clicks on next reach the last page, index 2.
        assertEquals(3, intro.pager.getAdapter().getCount());

        // Each click starts a page change, and scroll lets it finish before the next click, so the
        // two clicks land on pages 1 and 2.
        intro.nextButton.performClick();
        scroll(intro);
        intro.nextButton.performClick();
        scroll(intro);
        assertEquals(2, intro.pager.getCurrentItem());
        // On the last page the next button carries the start label, so the third click ends the
        // intro instead of turning a page.
        assertEquals(intro.getString(R.string.btn_start), intro.nextButton.getText().toString());
        intro.nextButton.performClick();
        assertNext(intro, StoreActivity.class);
        assertTrue(intro.isFinishing());

        // A second start, with the intro now seen, goes from the splash straight to the store.
        assertEquals(StoreActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    /** "Skip" leaves the intro for the library, and marks it seen too. */
    @Test
    public void skipEndsInTheLibrary() {
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class, afterSplash()).setup().get();
        // Skip is pressed on the first page, without paging through.
        intro.skipButton.performClick();
        assertNext(intro, LibraryActivity.class);
        assertTrue(Configuration.getInstance().preferences.getBoolean(ConfigKey.SUBSCRIPTION_INTRO_VISITED.getKey(), false));
    }

    /** Starts the app and returns the screen that the splash opens after its delay (and its first start's data load). */
    private Intent afterSplash() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash finishes only after its delay and its data load, so the next started intent
        // is read only once it is finishing.
        Await.until("the splash's end", splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Lets the pager's scroll run its frames, as the screen draws them. */
    private static void scroll(ActivityIntro intro) {
        // A 480 by 800 ARGB_8888 bitmap serves only as a target for the decor view's drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms cover about 960 ms, long enough here for one page change to settle.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            intro.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void assertNext(Activity activity, Class<?> next) {
        // Takes the next started intent off the shadow's queue, so each call checks exactly one
        // start.
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
