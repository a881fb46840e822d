/*
 * Robolectric tests, run under StubServerRunner, of how the sign-in activity handles the login
 * page. A full sign-in leaves the singleton INoorAccount on the named account, with its user info
 * and non-empty tokens. A refused code or a denied consent instead ends the activity with
 * RESULT_CANCELED and an error message in the result intent.
 */
package org.valrito.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;

@RunWith(StubServerRunner.class)
public class AuthenticateActivityTest {

    @Test
    public void signsInThroughTheLoginPage() throws Exception {
        SignIn.as("reader", "reader-pass");
        INoorAccount account = INoorAccount.getInstance();
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account reader = account.getAccountByName("reader");
        assertEquals(reader, account.currentAccount);
        assertTrue(account.isLoggedIn());
        assertEquals("reader@mail.example", account.getCurrentUserInfo().getEmail());
        assertFalse(account.getAuthToken().isEmpty());
        assertFalse(account.getRefreshToken().isEmpty());
        // The avatar is stored after the sign-in itself has returned, so it is polled for rather
        // than asserted; Await.until fails after about 20 s.
        Await.until("the avatar", () -> manager.getUserData(reader, "userAvatar") != null);
    }

    @Test
    public void aCodeTheServerRefusesEndsTheLoginWithAnError() throws Exception {
        AuthenticateActivity activity = SignIn.startLogin();
        // a page of the login server itself stays in the WebView
        assertFalse(activity.webViewClient.shouldOverrideUrlLoading(activity.webView,
                "https://accounts.auth-server.example/core/connect/authorize"));
        // A URL on the redirect URI is taken over (true), and its made-up code goes to the
        // exchange that the server refuses; the activity finishes only after that round trip,
        // hence the wait below.
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(activity.webView,
                activity.redirectUri + "#code=made-up&state="));
        Await.until("the end of the login", activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.network_error_exchange),
                shadowOf(activity).getResultIntent().getStringExtra(AccountManager.KEY_ERROR_MESSAGE));
        // A failed exchange leaves no account on the device.
        assertEquals(0, INoorAccount.getInstance().getAccounts().length);
    }

    @Test
    public void aDeniedConsentEndsTheLoginWithTheServersError() throws Exception {
        AuthenticateActivity activity = SignIn.startLogin();
        // the server sends the browser back with an error and no code
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(activity.webView,
                activity.redirectUri + "#error=access_denied&state="));
        // Unlike the refused code, the error carried in the redirect ends the activity within the
        // call itself, so no wait is needed.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("access_denied",
                shadowOf(activity).getResultIntent().getStringExtra(AccountManager.KEY_ERROR_MESSAGE));
    }
}
