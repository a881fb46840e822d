/*
 * Follows an order for plan 8001 from the payment choice to the web payment page and on to the
 * SalesResult the page posts on EventBus. The test instance subscribes before each test and
 * collects every result in order. Pages are opened through PaymentActivityTest's helpers, so the
 * order is real on the test server. Leaving through the back button makes the page look the order
 * up. A return address caught in the WebView client reports without a lookup.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.content.SalesResult.PaymentStatus;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.noorreader.store.ui.PaymentActivityTest;
import org.valrito.noorreader.store.ui.SubscriptionBuyActivity;
import org.valrito.stubs.SalesEndpoints;

/** The payment page of an order of plan 8001, and the outcome it reports (SalesResult). */
@RunWith(StubServerRunner.class)
public class WebPaymentActivityTest {
    /**
     * Filled from EventBus delivery; tests read index 0 as the first outcome posted.
     */
    public final List<SalesResult> results = new ArrayList<>();

    /**
     * EventBus finds subscriber methods by this annotation; they must be public.
     */
    @Subscribe
    public void onEvent(SalesResult result) {
        results.add(result);
    }

    @Before
    public void start() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Unregistered so results posted by later tests never reach this finished instance.
        EventBus.getDefault().unregister(this);
    }

    /** The payment page that the direct payment of plan 8001 opens. */
    private static WebPaymentActivity openPage() {
        // The direct button opens the web page; paymentPage supplies the intent that click
        // started, which is built here.
        PaymentActivity payment = PaymentActivityTest.payForPlan();
        PaymentActivityTest.choice(payment).directButton.performClick();
        return Robolectric.buildActivity(WebPaymentActivity.class, PaymentActivityTest.paymentPage(payment)).setup().get();
    }

    /** Back, and yes to leaving the page: the order is looked up. */
    private SalesResult leave(WebPaymentActivity page) {
        // Back does not close at once: it asks for confirmation, and only the positive answer
        // looks the order up and closes the page.
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until("the order's outcome", () -> !results.isEmpty());
        assertTrue(page.isFinishing());
        return results.get(0);
    }

    @Test
    public void leavingAnUnpaidOrderReportsItCancelled() {
        WebPaymentActivity page = openPage();
        // The page loads from the address base of the runner's server.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith(StubServerRunner.base()));

        SalesResult result = leave(page);
        assertEquals(PaymentStatus.APPLICATION_CANCEL, result.status);
        // The result names the plan that was ordered.
        assertArrayEquals(new int[]{8001}, result.ids);
    }

    @Test
    public void paidOrderReportsSuccessAndClosesThePlans() {
        // Opened before paying so the test can see a successful payment close the plan list.
        SubscriptionBuyActivity plans = Robolectric.buildActivity(SubscriptionBuyActivity.class).setup().get();
        WebPaymentActivity page = openPage();
        // Makes the order lookup on the server report this order as paid.
        SalesEndpoints.markPaid(page.orderId);

        SalesResult result = leave(page);
        assertEquals(PaymentStatus.SUCCESSFUL, result.status);
        assertEquals(5, result.count);
        assertEquals("The payment was successful", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // A successful payment closes the plans screen as well as the payment page.
        assertTrue(plans.isFinishing());
        // a paid plan: the app runs the subscription check again (SubscriptionTest follows it to the profile)
        Await.until("the subscription check", () -> ReaderApp.subscriptionTask != null
                && ReaderApp.subscriptionTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void returnAddressReportsThePagesOutcome() {
        WebPaymentActivity page = openPage();
        android.webkit.WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // Any other address stays in the WebView and posts nothing.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://sales.example/salesform/bank"));
        assertTrue(results.isEmpty());

        // Returning true takes the address away from the WebView. The query of this return address
        // maps to a bank-error cancel, which is posted before the page finishes.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://www.payment-result.example?state=2&type=5"));
        assertEquals(PaymentStatus.BANK_ERROR_CANCEL, results.get(0).status);
        assertTrue(page.isFinishing());
    }
}
