/*
 * Receives the result of a cookie removal and starts authentication on the activity whatever that
 * result is, because the removed flag is ignored.
 */
package unnamed;

import android.webkit.ValueCallback;

import org.valrito.account.AuthenticateActivity;

/**
 * Starts the login once the old cookies are removed, so no earlier session signs the user in.
 */
public class CookieClearCallback implements ValueCallback<Boolean> {
    public final AuthenticateActivity activity;

    public CookieClearCallback(AuthenticateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Boolean removed) {
        activity.startAuthentication();
    }
}
