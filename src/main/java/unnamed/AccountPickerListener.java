/*
 * AccountPickerDialog calls this with the picked account. An existing account is authenticated
 * through the owner INoorAccount, and null starts the system's add-account flow. Both paths report
 * to the same AuthCallback.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import org.valrito.account.INoorAccount;

/**
 * Signs in with the account picked in an AccountPickerDialog, or adds a new account through the
 * login screen when none was picked.
 */
public class AccountPickerListener {
    public final INoorAccount owner;
    public final Activity activity;
    public final INoorAccount.AuthCallback callback;

    public AccountPickerListener(INoorAccount owner, Activity activity, INoorAccount.AuthCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }

    /** account is null for "add an account". */
    public void onAccountPicked(Account account) {
        if (account != null) {
            owner.authenticate(activity, account, callback);
            return;
        }
        // The owner's client id, secret and scope go to the authenticator as add-account options.
        Bundle args = new Bundle();
        args.putString("clientId", owner.clientId);
        args.putString("clientSecret", owner.clientSecret);
        args.putString("scope", owner.scope);
        // The token callback is an inner instance of the owner and gets the caller's AuthCallback,
        // so a new account's result reaches the same callback as a picked one.
        INoorAccount.AuthTokenCallback tokenCallback = owner.new AuthTokenCallback(activity);
        tokenCallback.callback = callback;
        // No required features and no handler are given; passing the activity lets the account
        // manager start the login screen itself.
        AccountManager.get(activity).addAccount("ganjhaj.inoor", owner.authTokenType, null, args, activity,
                tokenCallback, null);
    }
}
