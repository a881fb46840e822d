/*
 * Clears RatePrompt's stored dialog reference when that dialog is dismissed.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Forgets the rate-this-app prompt once it is gone, so it may show again.
 */
public class DismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        RatePrompt.dialogRef = null;
    }
}
