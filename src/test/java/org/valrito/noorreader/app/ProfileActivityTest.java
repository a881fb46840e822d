/*
 * Checks the profile screen for a signed-in user. open() reaches it from the home screen's
 * greeting, which the drawer leads to. The first test buys and pays a credit package through the
 * sales endpoints, sets a subscription, and checks the shown values and the buttons' screens. The
 * second confirms sign-out and checks that the session ends while the account stays on the device.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.account.INoorAccount;
import org.valrito.account.WebViewActivity;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.home.HomeActivity;
import org.valrito.noorreader.library.ui.LibraryActivityTest;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.stubs.SalesEndpoints;

import unnamed.OrderItem;
import unnamed.OrderResponse;
import unnamed.PersianTextUtils;
import unnamed.SubscriptionInfo;

@RunWith(StubServerRunner.class)
public class ProfileActivityTest {

    @After
    public void closeScreens() {
        // Runs after every test, whether it passed or failed.
        Launcher.close();
    }

    /** The profile, from the greeting of the home screen (the drawer leads there). */
    public static ProfileActivity open() throws Exception {
        HomeActivity home = LibraryActivityTest.openFromDrawer(R.id.nav_home, HomeActivity.class);
        // The greeting is built from the same string resource and user name as the screen's. If
        // the name differs, find returns null and the click throws NullPointerException.
        Ui.find(home.container, home.getString(R.string.home_greeting, INoorAccount.getInstance().userName)).performClick();
        return Launcher.follow(home, ProfileActivity.class);
    }

    @Test
    public void showsProfileCreditAndSubscription() throws Exception {
        // The order call below needs a signed-in session.
        SignIn.as("student", "student-pass");
        // the student buys a credit package through the app's order call; the test pays it
        OrderResponse order = (OrderResponse) new PaymentActivity.DirectPaymentTask(null,
                Arrays.asList(new OrderItem(9001)), 0).requestDirectOrder().getData();
        // SalesEndpoints is loaded by the runner's loader, so this marks the order paid in the
        // running server's state.
        SalesEndpoints.markPaid(order.orderId);

        ProfileActivity profile = open();
        assertEquals("student", profile.usernameText.getText().toString());
        assertEquals("student@mail.example", profile.emailText.getText().toString());
        assertEquals("09120000002", profile.mobileText.getText().toString());
        // The credit table appears once the credit has loaded.
        Await.until("the credit", () -> profile.profileTable.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.guestHintText.getVisibility());
        // The amount is compared in the app's localized digits.
        assertEquals(PersianTextUtils.localize("50,000", -1) + " Toman", profile.balanceText.getText().toString());
        assertFalse(profile.creditText.getText().toString().isEmpty());

        // the state a successful subscription check leads to
        Subscription.getInstance().setInfo(AppGson.GSON.fromJson("{\"PlanName\":\"One month\","
                + "\"StartDate\":\"2020-01-01 00:00:00\",\"ExpireDate\":\"2999-01-01 00:00:00\"}", SubscriptionInfo.class));
        // The subscription is set directly with an expiry far in the future, and the table should
        // then show.
        Await.until("the subscription", () -> profile.subscriptionTable.getVisibility() == View.VISIBLE);
        assertEquals("One month", profile.planNameText.getText().toString());
        assertFalse(profile.subscriptionStatusText.getText().toString().isEmpty());

        // the account page and the credit purchase
        profile.findViewById(R.id.btnEdit).performClick();
        // The edit button opens a WebViewActivity and the credit button opens PaymentActivity.
        // Each started intent is taken off the queue in turn.
        assertEquals(WebViewActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.btnCredit).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutEndsTheSessionAndOpensTheLibrary() throws Exception {
        SignIn.as("reader", "reader-pass");
        ProfileActivity profile = open();
        profile.findViewById(R.id.btnSignOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the confirmed dialog has let the sign-out finish the profile screen.
        Await.until("the sign-out", profile::isFinishing);
        INoorAccount account = INoorAccount.getInstance();
        assertFalse(account.isLoggedIn());
        assertEquals(null, account.currentAccount);
        // Sign-out clears the current account and the session, but the account with that name is
        // still on the device.
        assertNotNull(account.getAccountByName("reader"));
        // After the sign-out the library screen is started.
        assertEquals(LibraryActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
