/*
 * Waits for the show event to style the dialog, since an AlertDialog creates its buttons and text
 * views only when it is shown.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Puts the report dialog of a comment in the app's fonts once it shows.
 */
public class ReportDialogShowListener implements DialogInterface.OnShowListener {
    public final CommentViewHolder holder;
    public final AlertDialog dialog;

    public ReportDialogShowListener(CommentViewHolder holder, AlertDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        DialogHelper.applyStyle(dialog);
    }
}
