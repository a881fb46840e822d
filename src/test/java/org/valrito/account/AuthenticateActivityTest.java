package org.valrito.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.Await;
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
        Await.until("the avatar", () -> manager.getUserData(reader, "userAvatar") != null);
    }
}
