/*
 * Tests Subscription and its Status against the stub server. check() starts ReaderApp's
 * subscription task and waits for it to end. A full purchase runs from the profile through plan,
 * payment choice and payment page. Status.fromInfo is also tested on its own. SubscriptionInfo
 * values are parsed from JSON with the app's Gson, so their dates go through the same parsing as
 * the server's. Subscription and ReaderApp hold static state that every test shares, and a running
 * status depends on TimeSync having network time.
 */
package org.valrito.noorreader.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.ProfileActivity;
import org.valrito.noorreader.app.ProfileActivityTest;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.WebPaymentActivity;
import org.valrito.noorreader.store.Subscription.Status;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.noorreader.store.ui.PaymentActivityTest;
import org.valrito.noorreader.store.ui.SubscriptionBuyActivity;
import org.valrito.noorreader.store.ui.SubscriptionBuyActivityTest;
import org.valrito.stubs.SalesEndpoints;

import unnamed.SubscriptionInfo;
import unnamed.TimeSync;

/** The subscription check against the sales stand-in, and the rules of the subscription status. */
@RunWith(StubServerRunner.class)
public class SubscriptionTest {

    /**
     * Calls Launcher.close after every test, so the profile and payment screens do not carry into
     * the next one.
     */
    @After
    public void closeScreens() {
        Launcher.close();
    }

    /**
     * Waits for the AsyncTask to reach FINISHED before calling get, so get returns at once. If the
     * background work threw, get throws ExecutionException, which fails the test.
     */
    private static Subscription check() throws Exception {
        ReaderApp.startSubscriptionCheck();
        Await.until("the subscription check", () -> ReaderApp.subscriptionTask.getStatus() == AsyncTask.Status.FINISHED);
        ReaderApp.subscriptionTask.get(); // rethrows what the check threw
        return Subscription.getInstance();
    }

    @Test
    public void checkEndsASavedSubscriptionWhileUnpaid() throws Exception {
        // A running period counts only with network time, so the sync must be done before setInfo
        // works out the status.
        syncClock();
        // A period that began in the past and ends far ahead makes the status SUBSCRIBED locally,
        // before the server is asked.
        Subscription.getInstance().setInfo(info("2020-01-01 00:00:00", "2999-01-01 00:00:00"));
        assertEquals(Status.SUBSCRIBED, Subscription.getInstance().currentStatus);

        // The server has no paid subscription here, so the task returns false, and the saved info
        // is dropped along with the status.
        Subscription subscription = check();
        assertFalse(ReaderApp.subscriptionTask.get());
        assertEquals(Status.NOT_SUBSCRIBED, subscription.currentStatus);
        assertNull(subscription.info);
    }

    /**
     * From the launcher, a signed-in user without a subscription opens the plans from the
     * profile's Subscribe and pays for one; once the payment is through, the profile shows the
     * subscription without a restart (the app runs the check).
     */
    @Test
    public void planBoughtFromTheProfileShowsThere() throws Exception {
        SignIn.as("student", "student-pass");
        ProfileActivity profile = ProfileActivityTest.open();
        assertEquals("You have no subscription", profile.subscriptionStatusText.getText().toString());

        profile.subscribeButton.performClick();
        SubscriptionBuyActivity plans = Launcher.follow(profile, SubscriptionBuyActivity.class);
        Await.until("the plans", () -> plans.pager.getAdapter() != null);
        // Picks the pager page titled "One year" and presses the buy button inside it.
        SubscriptionBuyActivityTest.pageTitled(plans.pager, "One year").findViewById(R.id.buy_button).performClick();
        PaymentActivity payment = Launcher.follow(plans, PaymentActivity.class);
        PaymentActivityTest.choice(payment).directButton.performClick();
        // past the update prompt of the start
        Intent[] pageIntent = new Intent[1];
        // The one-slot array lets the lambda hand the found intent out, since a lambda cannot
        // assign a local variable.
        Await.until("the payment page", () -> (pageIntent[0] = Ui.started(payment, WebPaymentActivity.class)) != null);
        WebPaymentActivity page = (WebPaymentActivity) Launcher.open(pageIntent[0]);
        // The order is marked paid on the sales side before the page is left, so the check that
        // follows finds a paid subscription.
        SalesEndpoints.markPaid(page.orderId);
        // The new status again needs network time, so the clock must be synced before the check
        // runs.
        syncClock();
        // Leaving the payment page shows a dialog, and its positive button is what sets off the
        // check.
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The table turns visible only after the check has run and the already open profile has
        // refreshed, without being reopened.
        Await.until("the subscription", () -> profile.subscriptionTable.getVisibility() == View.VISIBLE);
        assertEquals("Subscribed to One year", profile.subscriptionStatusText.getText().toString());
        Subscription subscription = Subscription.getInstance();
        assertEquals(Status.SUBSCRIBED, subscription.currentStatus);
        // 86,400,000 ms is one day, so a year from the server spans 365 of them: 31,536,000,000 ms
        // / 86,400,000 = 365.
        long days = (subscription.info.getExpireDate().getTime() - subscription.info.getStartDate().getTime()) / 86400000L;
        assertEquals(365, days);
    }

    @Test
    public void statusNeedsAPeriodThatRunsAtTrustedTime() {
        Date now = new Date();
        // Null info is NOT_SUBSCRIBED whatever the time.
        assertEquals(Status.NOT_SUBSCRIBED, Status.fromInfo(null, now));
        SubscriptionInfo running = info("2020-01-01 00:00:00", "2999-01-01 00:00:00");
        assertEquals(Status.SUBSCRIBED, Status.fromInfo(running, now));
        // without NTP time a running subscription is not trusted
        assertEquals(Status.SUBSCRIPTION_VIOLATED, Status.fromInfo(running, null));
        // An end date already past gives SUBSCRIPTION_EXPIRED with trusted time.
        assertEquals(Status.SUBSCRIPTION_EXPIRED, Status.fromInfo(info("2020-01-01 00:00:00", "2020-02-01 00:00:00"), now));
        // An end before its start is SUBSCRIPTION_EXPIRED even with null time. Expiry here is
        // decided without the clock, unlike a running period, which null time makes
        // SUBSCRIPTION_VIOLATED.
        assertEquals(Status.SUBSCRIPTION_EXPIRED, Status.fromInfo(info("2999-02-01 00:00:00", "2999-01-01 00:00:00"), null));
    }

    /** The app's own NTP sync, which its start began. */
    private static void syncClock() {
        // Waits for the app's own sync rather than starting one, so tests share that single sync.
        Await.until("the clock sync", TimeSync::isInitialized);
    }

    /**
     * Uses the server's field names and its "yyyy-MM-dd HH:mm:ss" date form. PlanName is fixed
     * because no test reads it.
     */
    private static SubscriptionInfo info(String start, String expire) {
        return AppGson.GSON.fromJson("{\"PlanName\":\"P\",\"StartDate\":\"" + start + "\",\"ExpireDate\":\"" + expire + "\"}",
                SubscriptionInfo.class);
    }
}
