/*
 * Checks how the account's authenticator answers for an expired token. With a refresh token it
 * returns a new one, which the account also keeps; after clearSession it returns an intent to the
 * login screen instead. The authenticator is called directly, and its reply is read from the
 * Answer it is given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.account.AuthenticateActivity;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;

@RunWith(StubServerRunner.class)
public class INoorAuthenticatorTest {

    @Test
    public void anExpiredTokenIsRenewedWithTheRefreshTokenElseTheLoginIsAsked() throws Exception {
        SignIn.as("reader", "reader-pass");
        INoorAccount account = INoorAccount.getInstance();
        Account reader = account.currentAccount;
        String expired = account.getAuthToken();
        // Invalidating the token drops it from AccountManager's cache, so the next request has to
        // reach the authenticator.
        account.accountManager.invalidateAuthToken("ganjhaj.inoor", expired);

        SignIn.Answer answer = new SignIn.Answer();
        SignIn.authenticator().getAuthToken(answer, reader, account.authTokenType, SignIn.options());
        String renewed = answer.result.getString(AccountManager.KEY_AUTHTOKEN);
        assertFalse(renewed.isEmpty());
        assertNotEquals(expired, renewed);
        assertEquals(renewed, account.getAuthToken());

        // without a refresh token the account signs in again on the login screen
        account.clearSession();
        answer = new SignIn.Answer();
        SignIn.authenticator().getAuthToken(answer, reader, account.authTokenType, SignIn.options());
        Intent login = answer.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticateActivity.class.getName(), login.getComponent().getClassName());
        // The intent carries the account name, so the login screen knows which account signs in.
        assertEquals("reader", login.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }
}
