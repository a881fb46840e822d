/*
 * Lists the subscription plans for sale in a vertical RecyclerView and lets the user buy one. In
 * onCreate, a user who is already subscribed only gets a dialog that closes the screen. Otherwise
 * the header shows the current plan and expiry, the EventBus listener is registered, and
 * LoadSubscriptionTask fetches plans in the background; its callback switches the LoadingMaster to
 * error or content and installs a PlanListAdapter. Rows are recycled, so each bind stores its
 * PlanItem on the buy button, and the holder's single click listener reads it back to open
 * PaymentActivity for a paid plan or run PurchaseTask for a free one.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.SerializedName;
import com.lid.lib.LabelTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ServerSetting;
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

public class SubscriptionListBuyActivity extends BaseActivity3 {

    public LoadingMaster loadingMaster;
    public TextView priceText;
    public TextView expiryText;
    public TextView subscribeHint;
    public ViewGroup subscribedContainer;
    public RecyclerView plansList;
    /**
     * Shared by every row's cover image load; it is built once, in the constructor.
     */
    public DisplayImageOptions displayOptions;

    /**
     * Registered only in onCreate's not-subscribed branch. Both handlers run on the main thread,
     * so they can update views directly.
     */
    public Object salesListener = new Object() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Subscription.StatusChange statusChange) {
            // The header values come from the Subscription singleton, not from the event object. A
            // missing expiry date leaves the expiry text as it was.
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
            // Any SalesResult, success or not, closes this screen.
            finish();
        }
    };

    /**
     * Cover images show the book-cover placeholder while loading and when loading fails, and they
     * are cached in memory.
     */
    public SubscriptionListBuyActivity() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.book_cover_placeholder);
        builder.showImageOnFail(R.mipmap.book_cover_placeholder);
        builder.cacheInMemory(true);
        displayOptions = builder.build();
    }

    /**
     * Shows the loading state and starts LoadSubscriptionTask. The callback casts its result to
     * ListResult, which matches the task's doInBackground. An error goes to LoadingMaster with its
     * message and code; success shows the content and installs a new adapter.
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
                    // Only NOT_SUBSCRIBED shows the hint; any other status shows the subscribed
                    // container.
                    if (Subscription.getInstance().currentStatus == Subscription.Status.NOT_SUBSCRIBED) {
                        subscribeHint.setVisibility(View.VISIBLE);
                        subscribedContainer.setVisibility(View.GONE);
                    } else {
                        subscribeHint.setVisibility(View.GONE);
                        subscribedContainer.setVisibility(View.VISIBLE);
                    }

                    PlanListAdapter planPagerAdapter = new PlanListAdapter(SubscriptionListBuyActivity.this, listResult.getItems());
                    // Each successful load replaces any earlier adapter with a new one.
                    plansList.setAdapter(planPagerAdapter);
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
        // On this screen, the loading and error texts keep LoadingMaster's own colors.
        loadingMaster.setContentView(R.layout.activity_subscription_list);
        // The LoadingMaster becomes the root view, so the findViewById lookups below search the
        // inflated activity_subscription_list inside it.
        setContentView(loadingMaster);
        loadingMaster.setLoadingMessage(getString(R.string.preparing_purchase_plans));

        priceText = findViewById(R.id.priceText);
        expiryText = findViewById(R.id.expiryText);
        plansList = findViewById(R.id.plans_list);
        // A RecyclerView lays out no rows until it has a layout manager; this one stacks the plans
        // vertically.
        plansList.setLayoutManager(new LinearLayoutManager(this));
        subscribeHint = findViewById(R.id.subscribe_hint);
        subscribedContainer = findViewById(R.id.subscribed_container);

        final SubscriptionInfo subscriptionInfo = Subscription.getInstance().info;

        // When the user is already subscribed, only the dialog is shown; the listener is not
        // registered and no plans are loaded. getPlanName is called on info here, so info must be
        // non-null whenever isSubscribed is true.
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

            // Registered before loading starts, so status changes that arrive during the load
            // still refresh the header.
            EventBus.getDefault().register(salesListener);
            loadPlans();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the listener is registered only when the user was not already
        // subscribed.
        if (EventBus.getDefault().isRegistered(salesListener)) {
            EventBus.getDefault().unregister(salesListener);
        }
    }

    /**
     * Looks up a row's views once per inflated row. The same holder is rebound to different plans
     * as the list scrolls.
     */
    public class PlanViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        public TextView titleText;
        public TextView originalPriceText;
        public TextViewEx priceText;
        public LabelTextView discountLabel;
        public Button buyButton;
        public TextViewEx descriptionText;

        public PlanViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.image);
            titleText = (TextView) itemView.findViewById(R.id.title);
            originalPriceText = itemView.findViewById(R.id.original_price);
            priceText = itemView.findViewById(R.id.price);
            discountLabel = itemView.findViewById(R.id.discount_label);
            buyButton = itemView.findViewById(R.id.buy_button);

            // Set once per holder. The plan comes from the button tag, which onBindViewHolder
            // resets on every bind, so a recycled row buys the plan it currently shows.
            buyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final PlanItem item = (PlanItem) buyButton.getTag();
                    final List<PurchaseItem> purchaseItems = new ArrayList<>();
                    purchaseItems.add(new PurchaseItem(item.getId().intValue()));

                    // A price above zero opens PaymentActivity with the plan title. A price of
                    // zero or less is bought directly, behind a progress dialog.
                    if (item.getPrice() > 0) {
                        PaymentActivity.start(v.getContext(), new ArrayList<>(purchaseItems), 5, item.getTitle());
                    } else {
                        final ArrayList<PurchaseItem> purchaseItems1 = new ArrayList<>();
                        purchaseItems1.add(new PurchaseItem(item.getId().intValue()));
                        // On success, the activity finishes and the subscription is logged under
                        // the plan title. On failure, the server message is shown as a toast, and
                        // nothing is shown when that message is empty.
                        final ResultCallback resultCallback = new ResultCallback() {

                            @Override
                            public void onResult(Object object) {
                                PurchaseResult purchaseResult = (PurchaseResult) object;
                                if (!purchaseResult.hasError()) {
                                    finish();
                                    AnalyticsUtil.logSubscribe(item.getTitle());
                                } else if (StringUtils.isNotEmpty(purchaseResult.getMessage())) {
                                    ToastFactory.getInstance().show(SubscriptionListBuyActivity.this, purchaseResult.getMessage());
                                }
                            }
                        };

                        PurchaseTask purchaseTask = new PurchaseTask(purchaseItems1);
                        purchaseTask.callback = resultCallback;
                        purchaseTask.executeWithProgress(SubscriptionListBuyActivity.this, R.string.message_processing_purchase);
                    }
                }
            });

            descriptionText = itemView.findViewById(R.id.description);
        }
    }

    public class PlanListAdapter extends RecyclerView.Adapter {

        public Context context;
        public List<PlanItem> plans;

        public PlanListAdapter(Context context, List<PlanItem> plans) {
            this.context = context;
            this.plans = plans;
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows, so onBindViewHolder is never called without a list.
            return plans != null ? plans.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PlanViewHolder holder = (PlanViewHolder) viewHolder;
            // Because of getItemCount, bindings only happen with a non-null list, so item is set
            // here.
            PlanItem item = plans != null ? plans.get(position) : null;

            // Only a non-empty image URL is resolved through ServerSetting and loaded; otherwise
            // the image view is left as it is.
            if (StringUtils.isNotEmpty(item.getImageUrl())) {
                ImageLoader.getInstance().displayImage(ServerSetting.resolve(item.getImageUrl()), holder.coverImage, displayOptions);
            }

            holder.titleText.setText(item.getTitle());
            // The stored price is divided by ten before the toman string is added. For example, an
            // original price of 300000 is shown as 30000.
            holder.originalPriceText.setText(item.getOriginalPrice() / 10 + " " + getString(R.string.toman));
            // INVISIBLE keeps the view's space when the original price equals the price, so rows
            // keep the same layout.
            holder.originalPriceText.setVisibility(item.getOriginalPrice() == item.getPrice() ? View.INVISIBLE : View.VISIBLE);
            holder.priceText.setText(item.getPrice() / 10 + " " + getString(R.string.toman));
            // The discount label shows only for a positive discount; its text and the MEDIUM
            // typeface are applied either way.
            holder.discountLabel.setVisibility(item.getDiscount() > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.discountLabel.setLabelText(getString(R.string.msg_discount_formatted, item.getDiscount()));
            holder.discountLabel.setTypeface(Font.MEDIUM.getTypeface());
            // The click listener in PlanViewHolder reads the plan back from this tag.
            holder.buyButton.setTag(item);
            holder.buyButton.setText(item.getPrice() > 0 ? R.string.activity_button_to_payment : R.string.action_buy);
            String features = item.getDescription();
            // The description carries a JSON object wrapped in fixed-length markup
            features =
                    features.substring(16, item.getDescription().length() - 18);
            // Removes newlines, carriage returns and tabs, including any inside feature strings,
            // before the text is parsed.
            features = features.replaceAll("\\n|\\r|\\t", "");

            PlanInfo planInfo = AppGson.GSON.fromJson(features, PlanInfo.class);
            // Only the first feature is shown, so the parsed JSON must contain a features array
            // with at least one entry.
            holder.descriptionText.setText(planInfo.getFeatures()[0]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup);
        }

        /**
         * Inflates item_plan with the adapter's context, without attaching it to the parent; the
         * RecyclerView attaches the row itself.
         */
        public PlanViewHolder createHolder(ViewGroup viewGroup) {
            return new PlanViewHolder(LayoutInflater.from(context).inflate(R.layout.item_plan, viewGroup, false));
        }
    }

    /**
     * Gson target for the JSON inside a plan description: a day count and the feature lines, of
     * which a row shows only the first.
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
     * Static, so it keeps no reference to the activity. doInBackground only asks StoreService for
     * the subscription plans, and the result returns to loadPlans through the callback field.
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
