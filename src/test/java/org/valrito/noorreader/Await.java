/*
 * Polls a condition while moving the Robolectric main looper on by 20 ms per round, sleeping 20 ms
 * of real time between rounds so that background threads progress too.
 */
package org.valrito.noorreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for the app's background work (real threads) while the main looper runs (and its clock). */
public final class Await {
    private Await() {
    }

    /** Runs the main looper until the condition holds; fails after about 20 s. */
    public static void until(String what, BooleanSupplier condition) {
        // counted, as Robolectric's clock moves only with the looper
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Round 1000 is the 1001st check: by then the looper clock has moved about 20 s and
            // the thread has slept 1000 × 20 ms.
            if (i == 1000) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
