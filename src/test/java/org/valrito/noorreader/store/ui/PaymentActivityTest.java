/*
 * Drives PaymentActivity under Robolectric against the server that StubServerRunner provides. Each
 * test starts an order the way a caller activity would. It then polls the activity's fragment
 * container with Await until the expected fragment is ready, clicks through it, and checks the
 * intent the activity launches. The shared helpers payForPlan, choice, paymentPage and packages
 * always run in the same order: start, wait for a fragment, click, then take the next started
 * activity from the Robolectric shadow. SalesEndpoints is read and changed between steps, to get
 * the latest order id and to mark an order paid.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.WebPaymentActivity;
import org.valrito.stubs.SalesEndpoints;

import unnamed.CreditPackageFragment;
import unnamed.OrderItem;
import unnamed.WalletPaymentFragment;
import unnamed.PersianTextUtils;

/** Payment of an order: wallet or direct payment, credit packages, and a wallet that pays. */
@RunWith(StubServerRunner.class)
public class PaymentActivityTest {

    /** PaymentActivity for plan 8001, started as the plans screens start it. */
    public static PaymentActivity payForPlan() {
        // The caller is set up so that its shadow records the intent PaymentActivity.start fires.
        // The next line builds the real activity from that recorded intent, so the list of
        // OrderItem, type 5 and the title reach it as extras.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentActivity.start(caller, new ArrayList<>(Collections.singletonList(new OrderItem(8001))), 5, "One month");
        return Robolectric.buildActivity(PaymentActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** The choice of PaymentFragment, once the credit order found the wallet short. */
    public static PaymentFragment choice(PaymentActivity activity) {
        // The wait requires both the PaymentFragment type and isResumed, so the fragment's views
        // are bound before the test reads them. The container is looked up again on each poll
        // because its content changes once the server answers the order.
        Await.until("the payment choice", () -> fragment(activity) instanceof PaymentFragment && fragment(activity).isResumed());
        return (PaymentFragment) fragment(activity);
    }

    /** The intent of the payment page that the activity opened. */
    public static Intent paymentPage(Activity activity) {
        // The poll only peeks, which leaves the intent queued. getNextStartedActivity then takes
        // it, so a later call in the same test sees the launch after this one.
        Await.until("the payment page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPaymentActivity.class.getName(), intent.getComponent().getClassName());
        // The page's order_id must equal the last order the sales endpoints created, which ties
        // the page to the order just placed. The default of 0 makes the check fail when the extra
        // is absent.
        assertEquals((int) SalesEndpoints.latestOrderId(), intent.getIntExtra("order_id", 0));
        return intent;
    }

    private static Fragment fragment(PaymentActivity activity) {
        // Returns null while the container is empty, and the instanceof checks in the polls treat
        // that as not ready.
        return activity.fragmentManager.findFragmentById(R.id.fragment_container);
    }

    @Test
    public void shortWalletOffersWalletOrDirectPayment() {
        PaymentActivity activity = payForPlan();
        PaymentFragment choice = choice(activity);
        // A price of 30,000 against a balance of 0 leaves the wallet short, which is what brings
        // up the choice. Both numbers go through PersianTextUtils because the fragment formats
        // them that way.
        assertTrue(choice.priceText.getText().toString().contains(PersianTextUtils.formatNumber("30,000", -1)));
        assertTrue(choice.balanceText.getText().toString().contains(PersianTextUtils.formatNumber("0", -1)));

        choice.directButton.performClick();
        Intent page = paymentPage(activity);
        assertTrue(page.getStringExtra("url").startsWith("https://sales.example/salesform/invoice?q="));
        assertEquals(5, page.getIntExtra("product_type", 0));
        assertArrayEquals(new int[]{8001}, page.getIntArrayExtra("product_ids"));
        // Product type 5 and ids {8001} come unchanged from payForPlan. The payment type records
        // which button was pressed.
        assertEquals(PaymentFragment.PaymentType.DIRECT_PAYMENT, page.getSerializableExtra("payment_type"));
    }

    @Test
    public void packageBoughtInTheWalletScreenThenPaysTheOrder() {
        PaymentActivity activity = payForPlan();
        choice(activity).walletButton.performClick();
        Await.until("the wallet screen", () -> fragment(activity) instanceof WalletPaymentFragment);
        // Exactly one back stack entry shows that the wallet screen was pushed over the choice.
        assertEquals(1, activity.fragmentManager.getBackStackEntryCount());
        RecyclerView packages = packages(activity);
        assertEquals(PersianTextUtils.format("Credit 50,000 Toman", -1),
                ((TextView) packages.getChildAt(0).findViewById(R.id.title)).getText().toString());
        packages.getChildAt(0).performClick();
        Intent pageIntent = paymentPage(activity);
        // Buying a package replaces the plan order: the product type becomes 4 and the ids become
        // the first package, 9001.
        assertEquals(4, pageIntent.getIntExtra("product_type", 0));
        assertArrayEquals(new int[]{9001}, pageIntent.getIntArrayExtra("product_ids"));

        // the package is paid; leaving the page reports it, and the order starts again
        WebPaymentActivity page = Robolectric.buildActivity(WebPaymentActivity.class, pageIntent).setup().get();
        // Marking the page's order paid before pressing back makes leaving the page report a
        // success. The dialog's positive button then confirms, and the payment activity finishes
        // and starts itself again.
        SalesEndpoints.markPaid(page.orderId);
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until("the order again", () -> activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), again.getComponent().getClassName());
        // The restarted activity keeps product type 5, so it retries the plan order and not the
        // package.
        assertEquals(5, again.getIntExtra("product_type", 0));

        // Resetting here means the toast awaited below can only come from the restarted activity.
        ShadowToast.reset();
        Robolectric.buildActivity(PaymentActivity.class, again).setup();
        Await.until("the wallet's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Paid from your wallet", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void creditScreenWithoutAnOrderShowsThePackages() {
        // as the profile's credit button opens it
        PaymentActivity credit = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(Robolectric.buildActivity(Activity.class).get(), PaymentActivity.class)).setup().get();
        // With no extras at all, the activity uses product type 4, the credit packages, and goes
        // straight to the package list.
        assertEquals(4, credit.productType);
        packages(credit).getChildAt(2).performClick();
        // Clicking the third row, index 2, orders package 9003.
        assertArrayEquals(new int[]{9003}, paymentPage(credit).getIntArrayExtra("product_ids"));
    }

    @Test
    public void anOrderTheServerRefusesShowsAnError() {
        // a product that the store no longer sells: the order fails and carries no credit info
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentActivity.start(caller, new ArrayList<>(Collections.singletonList(new OrderItem(999999))), 5, "Gone");
        // The reset comes before the activity is built, so the awaited toast belongs to this
        // failed order.
        ShadowToast.reset();
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Await.until("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_no_response),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** The credit packages of the wallet screen, once loaded. */
    private static RecyclerView packages(PaymentActivity activity) {
        Await.until("the credit packages", () -> {
            // The package list sits in its own container, packageContentView, nested in the
            // screen, so it is found apart from fragment_container.
            Fragment list = activity.fragmentManager.findFragmentById(R.id.packageContentView);
            return list instanceof CreditPackageFragment && ((CreditPackageFragment) list).recyclerView.getChildCount() > 0;
        });
        CreditPackageFragment list = (CreditPackageFragment) activity.fragmentManager.findFragmentById(R.id.packageContentView);
        // The wait only proves that some row is laid out, so the full count of three packages is
        // checked on the adapter.
        assertEquals(3, list.recyclerView.getAdapter().getItemCount());
        return list.recyclerView;
    }
}
