/*
 * Tests signing in from the support screen's account picker. The helper pick walks the dialog
 * chain, from the sign-in prompt to the picker, clicks a row and returns the picker's list. The
 * tests check the rows offered, the add-account options passed on, the signed-in account, and that
 * signing in reruns the subscription check so a paid order counts at once. listOf finds the
 * picker's ListView by a depth-first search of the dialog's view tree.
 */
package org.valrito.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.noorreader.support.ui.SupportActivity;
import org.valrito.stubs.SalesEndpoints;

import unnamed.AccountPickerDialog;
import unnamed.OrderItem;
import unnamed.OrderResponse;
import unnamed.TimeSync;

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
        // The options are compared as strings because Bundle has no value equality.
        assertEquals(SignIn.options().toString(), shadowOf(manager).getNextAddAccountOptions().toString());

        // the account's row signs in with it
        pick(support, 0);
        // The sign-in finishes in the background, so it is polled for.
        Await.until("the sign-in", account::isLoggedIn);
        assertEquals("reader", account.currentAccount.name);
        assertEquals("reader", account.userName);
    }

    /** Signing in with an account runs the subscription check again: the plan paid for counts at once. */
    @Test
    public void signingInChecksTheSubscriptionAgain() throws Exception {
        SignIn.login("reader", "reader-pass");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAuthenticator("ganjhaj.inoor");
        // a plan ordered through the app's order call, which the test pays; the clock as the sync leaves it
        OrderResponse order = (OrderResponse) new PaymentActivity.DirectPaymentTask(null,
                new ArrayList<>(Collections.singletonList(new OrderItem(8001))), 5).requestDirectOrder().getData();
        // The order id from the order response is marked paid in SalesEndpoints, so the next
        // subscription check finds a paid plan.
        SalesEndpoints.markPaid(order.orderId);
        Await.until("the clock sync", TimeSync::isInitialized);
        // Before the new sign-in the paid plan does not count yet, which is what makes the later
        // assertion meaningful.
        assertFalse(Subscription.getInstance().isSubscribed());

        pick(Robolectric.buildActivity(SupportActivity.class).setup().get(), 0);
        // ReaderApp.subscriptionTask is null until a check starts, hence the null test before its
        // status is read.
        Await.until("the subscription check", () -> ReaderApp.subscriptionTask != null
                && ReaderApp.subscriptionTask.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(Subscription.getInstance().isSubscribed());
        assertEquals("One month", Subscription.getInstance().info.getPlanName());
    }

    /** Asks to sign in on the support screen and picks a row of the account list; the list. */
    private static ListView pick(SupportActivity support, int row) {
        // The fab opens a confirmation dialog whose positive button leads to the picker; the main
        // looper must idle before the picker is fetched as the latest dialog, or the confirmation
        // would still be the latest.
        support.fab.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AccountPickerDialog picker = (AccountPickerDialog) ShadowDialog.getLatestDialog();
        ListView rows = listOf(picker.getWindow().getDecorView());
        // performItemClick needs the row's view, built here from the adapter; the row index serves
        // as both position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // Both kinds of row, adding an account or signing in with one, are expected to close the
        // picker.
        assertFalse(picker.isShowing());
        return rows;
    }

    /**
     * Depth-first search returning the first ListView found, or null when the tree has none; the
     * instanceof test in the loop condition ends the loop at once for a view that is not a group.
     */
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
