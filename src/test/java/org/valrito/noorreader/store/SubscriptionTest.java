package org.valrito.noorreader.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.Subscription.Status;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.stubs.SalesEndpoints;

import unnamed.OrderItem;
import unnamed.OrderResponse;
import unnamed.SubscriptionInfo;
import unnamed.TimeSync;

/** The subscription check against the sales stand-in, and the rules of the subscription status. */
@RunWith(StubServerRunner.class)
public class SubscriptionTest {

    @Before
    public void unpaidStart() {
        SalesEndpoints.reset();
    }

    @After
    public void forgetClock() {
        TimeSync.cache.uptime = -1;
    }

    private static Subscription check() throws Exception {
        ReaderApp.startSubscriptionCheck();
        Await.until("the subscription check", () -> ReaderApp.subscriptionTask.getStatus() == AsyncTask.Status.FINISHED);
        ReaderApp.subscriptionTask.get(); // rethrows what the check threw
        return Subscription.getInstance();
    }

    @Test
    public void checkEndsASavedSubscriptionWhileUnpaid() throws Exception {
        syncClock();
        Subscription.getInstance().setInfo(info("2020-01-01 00:00:00", "2999-01-01 00:00:00"));
        assertEquals(Status.SUBSCRIBED, Subscription.getInstance().currentStatus);

        Subscription subscription = check();
        assertFalse(ReaderApp.subscriptionTask.get());
        assertEquals(Status.NOT_SUBSCRIBED, subscription.currentStatus);
        assertNull(subscription.info);
    }

    @Test
    public void checkTakesThePaidPlan() throws Exception {
        // the app's own order task orders plan 8001 ("One month"); the test pays it
        OrderResponse order = (OrderResponse) new PaymentActivity.DirectPaymentTask(null,
                new ArrayList<>(Collections.singletonList(new OrderItem(8001))), 5).requestDirectOrder().getData();
        SalesEndpoints.markPaid(order.orderId);
        syncClock();

        Subscription subscription = check();
        assertTrue(ReaderApp.subscriptionTask.get());
        assertEquals(Status.SUBSCRIBED, subscription.currentStatus);
        assertEquals("One month", subscription.info.getPlanName());
        long days = (subscription.info.getExpireDate().getTime() - subscription.info.getStartDate().getTime()) / 86400000L;
        assertEquals(30, days);
    }

    @Test
    public void statusNeedsAPeriodThatRunsAtTrustedTime() {
        Date now = new Date();
        assertEquals(Status.NOT_SUBSCRIBED, Status.fromInfo(null, now));
        SubscriptionInfo running = info("2020-01-01 00:00:00", "2999-01-01 00:00:00");
        assertEquals(Status.SUBSCRIBED, Status.fromInfo(running, now));
        // without NTP time a running subscription is not trusted
        assertEquals(Status.SUBSCRIPTION_VIOLATED, Status.fromInfo(running, null));
        assertEquals(Status.SUBSCRIPTION_EXPIRED, Status.fromInfo(info("2020-01-01 00:00:00", "2020-02-01 00:00:00"), now));
        assertEquals(Status.SUBSCRIPTION_EXPIRED, Status.fromInfo(info("2999-02-01 00:00:00", "2999-01-01 00:00:00"), null));
    }

    /** The state that the app's NTP sync leads to (no NTP server is reachable in a test). */
    private static void syncClock() {
        TimeSync.cache.store(System.currentTimeMillis(), SystemClock.elapsedRealtime());
    }

    private static SubscriptionInfo info(String start, String expire) {
        return AppGson.GSON.fromJson("{\"PlanName\":\"P\",\"StartDate\":\"" + start + "\",\"ExpireDate\":\"" + expire + "\"}",
                SubscriptionInfo.class);
    }
}
