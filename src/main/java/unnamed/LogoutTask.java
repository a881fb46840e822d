/*
 * Runs the sign-out steps in doInBackground and reports to callback in onPostExecute. An exception
 * is returned as the result rather than thrown, so it reaches the callback.
 */
package unnamed;

import android.content.Context;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;

/**
 * Signs the current account out: ends its session, deselects it and forgets the user's settings
 * (credit...). The account stays on the device to sign in with again.
 */
public class LogoutTask extends BackgroundTask<Void, Void, Exception> {
    public final Context context;
    public ResultCallback<Void> callback;

    public LogoutTask(Context context) {
        this.context = context;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            // The account is deselected before the user settings are reset; if this throws, the
            // settings stay as they were.
            INoorAccount.getInstance().selectAccount("", false);
            Configuration.getInstance().resetCategory(ConfigKey.Category.USER);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        // Without a callback, the outcome is dropped.
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(error, error.getMessage());
        }
    }
}
