package org.valrito.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.support.ui.SupportActivity;

import unnamed.AccountPickerDialog;

@RunWith(StubServerRunner.class)
public class INoorAccountTest {

    @Test
    public void signingInOffersTheAccountsOnTheDeviceAndANewOne() throws Exception {
        INoorAccount account = INoorAccount.getInstance();
        SignIn.login("reader", "reader-pass"); // on the device, not signed in
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(manager).addAuthenticator("ganjhaj.inoor"); // the manifest's authenticator
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertFalse(account.isLoggedIn());

        // the last row asks the account manager for a new account, with the app's client
        assertEquals(2, pick(support, 1).getCount());
        assertEquals(SignIn.options().toString(), shadowOf(manager).getNextAddAccountOptions().toString());

        // the account's row signs in with it
        pick(support, 0);
        Await.until("the sign-in", account::isLoggedIn);
        assertEquals("reader", account.currentAccount.name);
        assertEquals("reader", account.userName);
    }

    /** Asks to sign in on the support screen and picks a row of the account list; the list. */
    private static ListView pick(SupportActivity support, int row) {
        support.fab.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AccountPickerDialog picker = (AccountPickerDialog) ShadowDialog.getLatestDialog();
        ListView rows = listOf(picker.getWindow().getDecorView());
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        return rows;
    }

    private static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
