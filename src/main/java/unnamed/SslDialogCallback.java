/*
 * Passes the dialog answer on to the WebView's SslErrorHandler and, on refusal, closes the login
 * screen.
 */
package unnamed;

import android.webkit.SslErrorHandler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.valrito.account.AuthenticateActivity;

/**
 * The user's answer to a certificate error on a login page: go on loading it, or give up the login.
 */
public class SslDialogCallback implements MaterialDialog.SingleButtonCallback {
    public final AuthenticateActivity activity;
    public final SslErrorHandler handler;

    public SslDialogCallback(AuthenticateActivity activity, SslErrorHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // Only the positive button proceeds; a negative, neutral or any other action cancels the
        // load and finishes the activity.
        if (which == DialogAction.POSITIVE) {
            handler.proceed();
        } else {
            handler.cancel();
            activity.finish();
        }
    }
}
