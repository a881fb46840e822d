/*
 * Tests the two plan screens, the pager SubscriptionBuyActivity and the list
 * SubscriptionListBuyActivity. Each loads three plans, and buying one must start PaymentActivity
 * with a single OrderItem; assertPaymentOf checks that intent for both screens. A third test puts
 * an active subscription in Subscription before the screen opens, and expects a dialog that closes
 * the screen.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.store.Subscription;

import unnamed.OrderItem;
import unnamed.SubscriptionInfo;
import unnamed.TimeSync;

/** The plans screens: the plans of the sales API, the way to payment, and a subscribed user. */
@RunWith(StubServerRunner.class)
public class SubscriptionBuyActivityTest {

    @Test
    public void showsThePlansAndBuyingOneGoesToPayment() {
        SubscriptionBuyActivity activity = Robolectric.buildActivity(SubscriptionBuyActivity.class).setup().get();
        // The pager's adapter is set only once the plans arrive, so a null adapter means not
        // loaded.
        Await.until("the plans", () -> activity.pager.getAdapter() != null);
        assertEquals(3, activity.pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.subscribeHint.getVisibility());
        // The pager starts on index 2, the last of the three plans.
        assertEquals(2, activity.pager.getCurrentItem());

        View page = pageTitled(activity.pager, "One year");
        assertEquals("288000 Toman", ((TextView) page.findViewById(R.id.price)).getText().toString());
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.features_container)).getChildCount());
        page.findViewById(R.id.buy_button).performClick();

        // Buying the year plan must order plan 8003 under its own title.
        assertPaymentOf(shadowOf(activity).getNextStartedActivity(), 8003, "One year");
    }

    @Test
    public void listShowsThePlansAndBuyingOneGoesToPayment() {
        SubscriptionListBuyActivity activity = Robolectric.buildActivity(SubscriptionListBuyActivity.class).setup().get();
        // A row count above zero shows the list has been laid out. The adapter count then gives
        // the full total of three.
        Await.until("the plans", () -> activity.plansList.getChildCount() > 0);
        assertEquals(3, activity.plansList.getAdapter().getItemCount());
        View row = activity.plansList.getChildAt(0);
        assertEquals("One month", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Every book of the subscription for 30 days",
                ((TextView) row.findViewById(R.id.description)).getText().toString());
        row.findViewById(R.id.buy_button).performClick();

        assertPaymentOf(shadowOf(activity).getNextStartedActivity(), 8001, "One month");
    }

    @Test
    public void subscribedUserGetsTheMessageAndTheScreenCloses() {
        // begins where a check of a paid plan leads: the reported subscription, at NTP time
        Await.until("the clock sync", TimeSync::isInitialized);
        Subscription.getInstance().setInfo(AppGson.GSON.fromJson(
                "{\"PlanName\":\"One month\",\"StartDate\":\"2020-01-01 00:00:00\",\"ExpireDate\":\"2999-01-01 00:00:00\"}",
                SubscriptionInfo.class));

        SubscriptionBuyActivity activity = Robolectric.buildActivity(SubscriptionBuyActivity.class).setup().get();
        // The dialog is already showing when setup returns.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You already have the One month subscription",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the button click posted, so the activity's
        // finishing is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** The page of the plan titled title. */
    public static View pageTitled(ViewGroup pager, String title) {
        // Only pages the pager has already created are searched. An AssertionError naming the
        // title is thrown when none matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.title)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + title);
    }

    @SuppressWarnings("unchecked")
    private static void assertPaymentOf(Intent intent, int planId, String title) {
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("product_type", 0));
        assertEquals(title, intent.getStringExtra("order_title"));
        // The cast is unchecked because getSerializableExtra returns a plain Serializable, which
        // is why the method suppresses the warning.
        List<OrderItem> items = (List<OrderItem>) intent.getSerializableExtra("order_list");
        assertEquals(1, items.size());
        assertEquals(planId, items.get(0).getId());
    }
}
