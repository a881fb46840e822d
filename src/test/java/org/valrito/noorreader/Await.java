package org.valrito.noorreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work (real threads) while the main looper runs. */
public final class Await {
    private Await() {
    }

    /**
     * Runs the main looper until the condition holds; fails after about 20 s (counted in sleeps:
     * Robolectric turns System.currentTimeMillis of the instrumented packages into its own clock).
     */
    public static void until(String what, BooleanSupplier condition) {
        for (int waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (waited > 20000) {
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
