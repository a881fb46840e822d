/*
 * When run, calls SplashActivity.proceedToNext with the activity passed to the constructor.
 */
package unnamed;

import org.valrito.noorreader.app.SplashActivity;

/**
 * Tries again to leave the splash screen.
 */
public class ProceedRunnable implements Runnable {
    public final SplashActivity activity;

    public ProceedRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SplashActivity.proceedToNext(activity);
    }
}
