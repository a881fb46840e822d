/*
 * Shows the subscription plans for sale as swipeable pages and lets the user buy one. In onCreate,
 * a user who is already subscribed only gets a dialog that closes the screen. Otherwise the header
 * shows the current plan and expiry, the EventBus listener is registered, and loadPlans fetches
 * plans in the background through LoadSubscriptionTask. The task's callback switches the
 * LoadingMaster to error or content and hands the list to PlanPagerAdapter, which builds one page
 * per plan. Each page's buy button sends paid plans to PaymentActivity and buys free plans
 * directly with PurchaseTask; a successful direct purchase or any SalesResult event closes the
 * activity.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.annotations.SerializedName;
import com.lid.lib.LabelTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.valrito.android.widget.ButtonEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.valrito.noorreader.view.LoadingMaster;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BackgroundTask;
import unnamed.BaseActivity3;
import unnamed.DateUtils;
import unnamed.DialogHelper;
import unnamed.ListResult;
import unnamed.PlanItem;
import unnamed.PurchaseItem;
import unnamed.PurchaseResult;
import unnamed.PurchaseTask;
import unnamed.ResultCallback;
import unnamed.StringUtils;
import unnamed.PersianTextUtils;
import unnamed.SubscriptionInfo;
import unnamed.ToastFactory;

public class SubscriptionBuyActivity extends BaseActivity3 {

    /**
     * Holds the activity layout and switches between the loading, error and content states. It is
     * the view passed to setContentView, so the other view fields are looked up inside it.
     */
    public LoadingMaster loadingMaster;
    public TextView priceText;
    public TextView expiryText;
    public ViewPager pager;
    public TextView subscribeHint;
    public ViewGroup subscribedContainer;

    /**
     * Registered only when the user is not yet subscribed, as decided in onCreate. Both handlers
     * run on the main thread, so they may change views directly.
     */
    public Object salesListener = new Object() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Subscription.StatusChange statusChange) {
            // Rereads the shared Subscription singleton instead of the event itself, so the header
            // shows the latest plan name. When there is no expiry date, the expiry text keeps
            // whatever it showed before.
            final SubscriptionInfo subscriptionInfo = Subscription.getInstance().info;
            if (subscriptionInfo != null) {
                priceText.setText(PersianTextUtils.format(subscriptionInfo.getPlanName(), -1));

                final Date date = subscriptionInfo.getExpireDate();
                if (date != null) {
                    expiryText.setText(PersianTextUtils.format(DateUtils.format(date), -1));
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult salesResult) {
            // Any sales result closes the screen, whatever its content.
            finish();
        }
    };

    /**
     * Shows the loading state, then runs LoadSubscriptionTask with this callback. The callback
     * casts its argument to ListResult, which matches what the task's doInBackground returns. On
     * error, the message and error code go to LoadingMaster; on success, the content is shown and
     * a new adapter replaces any earlier one.
     */
    public final void loadPlans() {
        final ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onResult(Object object) {
                final ListResult listResult = (ListResult) object;

                if (listResult.hasError()) {
                    loadingMaster.showError(false, listResult.getMessage(), listResult.getErrorCode());
                } else {
                    loadingMaster.showContent();
                    // Only NOT_SUBSCRIBED shows the hint; every other status shows the subscribed
                    // container instead.
                    if (Subscription.getInstance().currentStatus == Subscription.Status.NOT_SUBSCRIBED) {
                        subscribeHint.setVisibility(View.VISIBLE);
                        subscribedContainer.setVisibility(View.GONE);
                    } else {
                        subscribeHint.setVisibility(View.GONE);
                        subscribedContainer.setVisibility(View.VISIBLE);
                    }

                    PlanPagerAdapter planPagerAdapter = new PlanPagerAdapter(SubscriptionBuyActivity.this, listResult.getItems());
                    CircleIndicator indicator = (CircleIndicator) findViewById(R.id.circle_indicator);
                    // The pager gets its new adapter first, and only then is the indicator bound
                    // to the pager, so the indicator works from the new set of pages.
                    pager.setAdapter(planPagerAdapter);
                    indicator.setViewPager(pager);
                    // Opens on the last plan in the list. For example, with three plans the pager
                    // starts at index 2.
                    pager.setCurrentItem(planPagerAdapter.getCount() - 1);
                }
            }
        };

        loadingMaster.showLoading();
        LoadSubscriptionTask task = new LoadSubscriptionTask();
        task.callback = resultCallback;
        task.execute(new Void[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingMaster = new LoadingMaster(this);
        // The loading and error texts both use the subscription text color on this screen.
        loadingMaster.loadingText.setTextColor(ContextCompat.getColor(loadingMaster.getContext(), R.color.subscription_text));
        loadingMaster.errorText.setTextColor(ContextCompat.getColor(loadingMaster.getContext(), R.color.subscription_text));
        loadingMaster.setContentView(R.layout.activity_subscription);

        // The LoadingMaster, which now holds activity_subscription, becomes the root view, so the
        // findViewById calls below resolve inside it.
        setContentView(loadingMaster);
        loadingMaster.setLoadingMessage(getString(R.string.preparing_purchase_plans));

        priceText = findViewById(R.id.priceText);
        expiryText = findViewById(R.id.expiryText);
        pager = findViewById(R.id.pager);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.small_small_padding));
        subscribeHint = findViewById(R.id.subscribe_hint);
        subscribedContainer = findViewById(R.id.subscribed_container);

        final SubscriptionInfo subscriptionInfo = Subscription.getInstance().info;
        // An already subscribed user sees only a dialog, and clicking it finishes the activity;
        // the listener is not registered and no plans are loaded. This branch calls getPlanName on
        // info, so info must be set whenever isSubscribed is true.
        if (Subscription.getInstance().isSubscribed()) {
            DialogHelper.showMessage(this, getString(R.string.message_already_subscribed, subscriptionInfo.getPlanName()), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        } else {
            // Update subscription info
            if (subscriptionInfo != null) {
                priceText.setText(PersianTextUtils.format(Subscription.getInstance().info.getPlanName(), -1));

                final Date date = Subscription.getInstance().info.getExpireDate();
                if (date != null) {
                    expiryText.setText(PersianTextUtils.format(DateUtils.format(date), -1));
                }
            }

            // Registered before loadPlans, so status changes that arrive while plans are loading
            // still update the header.
            EventBus.getDefault().register(salesListener);
            loadPlans();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener may never have been registered, because onCreate registers it only in the
        // not-subscribed branch; the check covers that case.
        if (EventBus.getDefault().isRegistered(salesListener)) {
            EventBus.getDefault().unregister(salesListener);
        }
    }

    /**
     * Gson target for the JSON object carried inside a plan description: a day count and an array
     * of feature lines.
     */
    public class PlanInfo {

        @SerializedName("days")
        private int days;
        @SerializedName("features")
        private String[] features;

        public String[] getFeatures() {
            return features;
        }
    }

    /**
     * Builds one page per plan. Each page is inflated fresh when the ViewPager asks for it and
     * removed when the pager destroys it. The page view itself is the key returned from
     * instantiateItem, and isViewFromObject compares that key by identity.
     */
    public class PlanPagerAdapter extends PagerAdapter {

        public Context context;
        public List<PlanItem> plans;

        public PlanPagerAdapter(Context context, List<PlanItem> plans) {
            this.context = context;
            this.plans = plans;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null plan list counts as zero pages.
            return plans != null ? plans.size() : 0;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View planView = layoutInflater.inflate(R.layout.view_subscription_plan, container, false);
            final PlanItem item = plans.get(position);

            TextView titleText = (TextView) planView.findViewById(R.id.title);
            titleText.setText(item.getTitle());
            final TextView originalPriceText = (TextView) planView.findViewById(R.id.original_price);
            // A price is shown as the stored value divided by ten, followed by the toman string.
            // For example, 250000 is shown as 25000.
            originalPriceText.setText(item.getOriginalPrice() / 10 + " " + context.getString(R.string.toman));
            TextView priceText = (TextView) planView.findViewById(R.id.price);
            priceText.setText(item.getPrice() / 10 + " " + context.getString(R.string.toman));
            // INVISIBLE rather than GONE keeps the space of the original-price view, so the page
            // layout does not shift when a plan has no markdown.
            originalPriceText.setVisibility(item.getOriginalPrice() == item.getPrice() ? View.INVISIBLE : View.VISIBLE);
            ViewGroup featuresContainer = planView.findViewById(R.id.features_container);
            String features = item.getDescription();
            // The description carries a JSON object wrapped in fixed-length markup
            features =
                    features.substring(16, item.getDescription().length() - 18);
            // Strips every newline, carriage return and tab, including any inside feature strings,
            // before Gson parses the text.
            features = features.replaceAll("\\n|\\r|\\t", "");

            PlanInfo planInfo = AppGson.GSON.fromJson(features, PlanInfo.class);

            // Each feature becomes its own inflated row. The parsed JSON must contain a features
            // array, because the loop reads it without a check.
            for (String f : planInfo.getFeatures()) {
                TextView textView = (TextView) layoutInflater.inflate(R.layout.item_feature, featuresContainer, false);
                textView.setText(f);
                featuresContainer.addView(textView);
            }

            LabelTextView discountText = (LabelTextView) planView.findViewById(R.id.discount_label);
            // The label shows only for a positive discount; its text is set even when it is
            // hidden.
            discountText.setVisibility(item.getDiscount() > 0 ? View.VISIBLE : View.INVISIBLE);
            discountText.setLabelText(context.getString(R.string.msg_discount_formatted, item.getDiscount()));
            discountText.setTypeface(Font.REGULAR.getTypeface());

            ButtonEx buyButton = planView.findViewById(R.id.buy_button);
            // Paid plans get the go-to-payment label and free plans the buy label, matching the
            // branch the click handler takes.
            buyButton.setText(item.getPrice() > 0 ? R.string.activity_button_to_payment : R.string.action_buy);

            buyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final List<PurchaseItem> purchaseItems = new ArrayList<>();
                    purchaseItems.add(new PurchaseItem(item.getId().intValue()));

                    // A price above zero goes to PaymentActivity with the plan title. A price of
                    // zero or less is bought in place, with a progress dialog.
                    if (item.getPrice() > 0) {
                        PaymentActivity.start(v.getContext(), new ArrayList<>(purchaseItems), 5, item.getTitle());
                    } else {
                        final ArrayList<PurchaseItem> purchaseItems1 = new ArrayList<>();
                        purchaseItems1.add(new PurchaseItem(item.getId().intValue()));
                        // On success, the activity finishes and the subscription is logged with
                        // the plan title. On failure, a toast shows the server message; nothing is
                        // shown if that message is empty.
                        final ResultCallback resultCallback = new ResultCallback() {

                            @Override
                            public void onResult(Object object) {
                                PurchaseResult purchaseResult = (PurchaseResult) object;
                                if (!purchaseResult.hasError()) {
                                    finish();
                                    AnalyticsUtil.logSubscribe(item.getTitle());
                                } else if (StringUtils.isNotEmpty(purchaseResult.getMessage())) {
                                    ToastFactory.getInstance().show(context, purchaseResult.getMessage());
                                }
                            }
                        };

                        PurchaseTask purchaseTask = new PurchaseTask(purchaseItems1);
                        purchaseTask.callback = resultCallback;
                        purchaseTask.executeWithProgress(context, R.string.message_processing_purchase);
                    }
                }
            });

            // PagerAdapter expects instantiateItem to add the page to the container itself.
            container.addView(planView);

            return planView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Static, so it holds no reference to the activity. It only fetches the plan list from
     * StoreService in doInBackground, and the result reaches loadPlans through the callback field.
     */
    public static class LoadSubscriptionTask extends BackgroundTask {

        public ListResult fetchPlans() {
            return StoreService.getInstance().getSubscriptionPlans();
        }

        @Override
        public Object doInBackground(Object[] params) {
            return fetchPlans();
        }
    }
}
