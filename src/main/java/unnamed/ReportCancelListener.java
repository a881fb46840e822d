/*
 * Only dismisses the dialog, whichever button calls it; no report is sent and the holder is left
 * as it is.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Closes the report dialog of a comment without reporting it.
 */
public class ReportCancelListener implements DialogInterface.OnClickListener {
    public final CommentViewHolder holder;

    public ReportCancelListener(CommentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
