/*
 * Shows a message resource in an alert with one OK button; the context given to the constructor is
 * kept, but the dialog is built on the activity passed to show.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A message dialog with a single close button.
 */
public class ErrorDialog {
    public final Context context;

    public ErrorDialog(Context context) {
        this.context = context;
    }

    /** Shows the text of messageRes over activity, unless it is finishing. */
    public void show(Activity activity, int messageRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The OK button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
