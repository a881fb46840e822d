/*
 * Serves three kinds of dialog callback. The constructor used decides which field is set, each
 * callback uses only its own field, and the other fields stay null. A cancelled dialog is passed
 * on to UpdateClickListener as a neutral-button click, so cancelling and that button share one
 * path. A Material dialog button first marks the update check as cancelled and then closes the
 * dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.valrito.applicationupdate.ApplicationUpdate;

/**
 * Closing a dialog without a choice. For the rate-this-app prompt of an activity it counts as
 * "later"; for the update check's dialog it cancels the check; as a plain button it just closes
 * the dialog.
 */
public class CancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
        MaterialDialog.SingleButtonCallback {
    public final Activity activity;
    public final ApplicationUpdate update;

    public CancelListener() {
        this.activity = null;
        this.update = null;
    }

    public CancelListener(Activity activity) {
        this.activity = activity;
        this.update = null;
    }

    public CancelListener(ApplicationUpdate update) {
        this.activity = null;
        this.update = update;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity != null) {
            // The dialog is passed on as it is; this callback does not dismiss it.
            new UpdateClickListener(activity).onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Looks at neither activity nor update; it dismisses whatever button was pressed.
        dialog.dismiss();
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        if (update != null) {
            update.state.set(ApplicationUpdate.State.CANCELED);
        }
        dialog.dismiss();
    }
}
