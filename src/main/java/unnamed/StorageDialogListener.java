/*
 * Closes the splash screen when its alert is answered, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import org.valrito.noorreader.app.SplashActivity;

/**
 * Answers the alert that the storage folder cannot be written: the app cannot run, so the splash
 * screen closes without moving on.
 */
public class StorageDialogListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public StorageDialogListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Drops every pending runnable and message of the splash handler, so no step posted before
        // the alert runs after the screen closes.
        activity.handler.removeCallbacksAndMessages(null);
        activity.finish();
    }
}
