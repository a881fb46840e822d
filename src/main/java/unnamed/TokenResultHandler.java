/*
 * Finishes an AuthenticateActivity login once the code exchange has answered. On success,
 * SaveAccountTask fetches the user info with the new access token off the UI thread. It adds an
 * account named after the user name and stores the serialized info, a version marker and the
 * session. Back on the UI thread, it returns the account name, type, token and auth type to the
 * caller and finishes the activity. Any failure, whether from the exchange, the user-info call or
 * an empty user name, finishes the activity with an error message instead.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.valrito.account.AuthenticateActivity;
import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;
import org.valrito.noorreader.R;

import retrofit2.Response;

/**
 * Ends the login with the tokens of the code exchange: reads the user's profile, stores the account
 * with its session, and hands the account to the account manager. A failed exchange ends the login
 * with its message.
 */
public class TokenResultHandler implements ResultCallback<TokenResponse> {
    public final AuthenticateActivity activity;

    public TokenResultHandler(AuthenticateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(TokenResponse tokens) {
        new SaveAccountTask(tokens).execute();
    }

    @Override
    public void onFailure(Throwable error, String message) {
        activity.finishWithError(message);
    }

    /** Does the network and account work off the UI thread; a null result means it failed. */
    public class SaveAccountTask extends AsyncTask<Void, Void, Account> {
        public final TokenResponse tokens;

        public SaveAccountTask(TokenResponse tokens) {
            this.tokens = tokens;
        }

        @Override
        protected Account doInBackground(Void... voids) {
            try {
                Response<UserInfo> response = INoorService.getApi()
                        .getUserInfo(ServiceLocator.toAuthHeader(tokens.accessToken)).execute();
                UserInfo info = response.body();
                // An unsuccessful status, an empty body or a blank user name all count as failure,
                // because the user name becomes the account name.
                if (!response.isSuccessful() || info == null || TextUtils.isEmpty(info.getUserName())) {
                    return null;
                }
                Account account = new Account(info.getUserName(), "ganjhaj.inoor");
                AccountManager accountManager = activity.accountManager;
                // Its boolean result is ignored: whether the account is new or already exists, the
                // steps below write its user data and session.
                accountManager.addAccountExplicitly(account, null, null);
                accountManager.setUserData(account, "userInfo", INoorService.gson.toJson(info));
                accountManager.setUserData(account, "version", String.valueOf(1));
                INoorAuthenticator.saveSession(activity, account, activity.authType, tokens);
                return account;
            } catch (IOException ex) {
                // Only an IOException from the call is caught here; it is logged at debug level
                // and reported like any other failure.
                AuthLogger.getInstance().log(Log.DEBUG, ex, "Failed to read the user info");
                return null;
            }
        }

        @Override
        protected void onPostExecute(Account account) {
            if (account == null) {
                activity.finishWithError(activity.getString(R.string.network_error_exchange));
                return;
            }
            INoorAccount.getInstance().loadAvatar(account);
            Intent intent = new Intent();
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, tokens.accessToken);
            intent.putExtra("authType", activity.authType);
            // The same extras go to the authenticator result and to the activity result, so
            // callers through the account manager and through startActivityForResult both get the
            // account and token.
            activity.setAccountAuthenticatorResult(intent.getExtras());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
