/*
 * Runs the purchase flow for store items and wallet credit. With an order list, onCreate sends a
 * credit order request through CreditPaymentTask. Depending on the reply, it opens the web
 * pre-order page or shows PaymentFragment, whose buttons call back into startPayment. From there
 * it either creates a direct order with DirectPaymentTask or pushes WalletPaymentFragment. Without
 * an order list it sets productType to 4 and shows WalletPaymentFragment at once, and products
 * chosen there come back through onProductSelected as direct orders. Both tasks hold the activity
 * weakly and use its fragmentManager, and sales outcomes arrive over EventBus to the subscriber
 * registered in onCreate and unregistered in onDestroy.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.WebPaymentActivity;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiResult;
import unnamed.BackgroundTask;
import unnamed.BaseActivity;
import unnamed.CreditInfo;
import unnamed.CreditPackageFragment;
import unnamed.CryptoUtil;
import unnamed.MarketOrder;
import unnamed.OrderItem;
import unnamed.OrderRequest;
import unnamed.OrderResponse;
import unnamed.WalletPaymentFragment;
import unnamed.Product;
import unnamed.StringUtils;
import unnamed.ToastFactory;

/**
 * Host for the payment screens. With an order list it requests a credit order first; without one
 * it shows WalletPaymentFragment directly.
 */
public class PaymentActivity extends BaseActivity implements PaymentFragment.OnPaymentInteractionListener,
        WalletPaymentFragment.OnPaymentInteractionListener, CreditPackageFragment.OnPaymentInteractionListener {


    public static final int NONE_TYPE = 0;


    /**
     * Product type of the current flow. It is the product_type extra (default 0) when an order
     * list was given, and 4 otherwise. The event subscriber compares it with 4 to decide whether
     * to restart.
     */
    public int productType;

    /**
     * Assigned in onCreate before any fragment transaction. The payment tasks reach it through
     * their activity reference, so it must be set before either task posts back.
     */
    public FragmentManager fragmentManager;

    /**
     * Anonymous EventBus subscriber. ThreadMode.MAIN delivers on the UI thread, so the handler can
     * start activities and inspect fragments directly.
     */
    public Object eventSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult result) {


            // A successful result with count 4, while this flow is not the type-4 wallet flow,
            // relaunches this activity with the same extras and closes the current one, so
            // onCreate runs its request again from the original extras. Example: productType 2
            // with a successful count-4 result restarts; productType 4 does not.
            if (result.status == SalesResult.PaymentStatus.SUCCESSFUL && result.count == 4 && productType != 4) {

                startActivity(new Intent(PaymentActivity.this, PaymentActivity.class).putExtras(getIntent().getExtras()));

                finish();
            } else if (fragmentManager.getBackStackEntryCount() == 0
                    && (fragmentManager.getFragments().size() == 0)) {

                // Otherwise the activity closes only when nothing is on screen: no back-stack
                // entries and no fragments. A result arriving while a payment fragment is shown
                // leaves it open.
                finish();

            }
        }
    };


    /**
     * Launch helper whose three extras are the ones onCreate reads. A null or empty list sends the
     * activity to the wallet screen instead of the credit request.
     */
    public static void start(Context context, ArrayList<OrderItem> products, int type, String title) {
        context.startActivity(new Intent(context, PaymentActivity.class)
                .putExtra("order_list", products)
                .putExtra("product_type", type)
                .putExtra("order_title", title));
    }


    /**
     * Starts a direct payment for the selected product.
     */

    @Override
    public void onProductSelected(Product p) {

        // Wraps the single chosen product as a one-item order, identified only by its id.
        List<OrderItem> products = new ArrayList<OrderItem>();

        products.add(new OrderItem(p.getId()));

        int price = p.getPrice() / 10;

        // Type 4 is fixed here, matching the productType onCreate sets on the wallet path. This
        // uses plain execute rather than the executeWithProgress call used in startPayment.
        DirectPaymentTask directPaymentTask = new DirectPaymentTask(this, products, 4);
        directPaymentTask.orderTitle = p.getTitle();
        directPaymentTask.execute(new Void[0]);
    }


    @Override
    public void onCancel() {
        // Cancel from PaymentFragment closes the whole activity, not just the fragment.
        finish();
    }


    @Override
    public void startPayment(PaymentFragment.PaymentType type, List<OrderItem> products, int type2, String orderTitle) {
        // DIRECT_PAYMENT creates the order in the background. WALLET_PAYMENT pushes
        // WalletPaymentFragment onto the back stack, so Back returns to the choice screen.
        switch (type) {
            case DIRECT_PAYMENT:
                DirectPaymentTask directPaymentTask = new DirectPaymentTask(this, products, type2);
                directPaymentTask.orderTitle = orderTitle;
                // executeWithProgress gets this activity and a string resource for the
                // order-creation step. The reply is handled in DirectPaymentTask.onPostExecute.
                directPaymentTask.executeWithProgress(this, R.string.payment_creating_order);

                break;

            case WALLET_PAYMENT:
                WalletPaymentFragment walletPaymentFragment = new WalletPaymentFragment();
                Bundle arg = new Bundle();
                // Copied into a new ArrayList because putSerializable needs a Serializable value
                // and the parameter is typed only as List.
                arg.putSerializable("product", new ArrayList<>(products));
                arg.putInt("product_type", type2);
                arg.putString("order_title", orderTitle);
                walletPaymentFragment.setArguments(arg);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, walletPaymentFragment);
                // The fragment has not been added yet, so getTag returns null and the back-stack
                // entry has no name.
                transaction.addToBackStack(walletPaymentFragment.getTag());
                transaction.commit();

                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs the result; no request code is acted on here.
        Log.d("Bazzar", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

        ReaderApp.applyLocale(this);

        fragmentManager = this.getSupportFragmentManager();


        ArrayList<OrderItem> orderList = new ArrayList<OrderItem>();
        // The extra is read as a raw list and filtered by type. Entries that are not OrderItem are
        // dropped, and a missing extra leaves orderList empty.
        List<?> objects = (List<?>) getIntent().getSerializableExtra("order_list");
        if (objects != null) {
            for (Object obj : objects) {
                if (obj instanceof OrderItem) {
                    orderList.add((OrderItem) obj);
                }
            }
        }

        MarketOrder marketOrder = (MarketOrder) getIntent().getSerializableExtra("market_order");

        // A non-empty list takes the credit-order path, with productType taken from the extra and
        // defaulting to 0.
        if (orderList.size() != 0) {
            productType = getIntent().getIntExtra("product_type", 0);

            String orderTitle = getIntent().getStringExtra("order_title");
            CreditPaymentTask creditPaymentTask = new CreditPaymentTask(this, orderList, productType);
            creditPaymentTask.orderTitle = orderTitle;
            creditPaymentTask.executeWithProgress(this, R.string.payment_paying);
        } else {
            // Wallet path: type 4 and a WalletPaymentFragment with no arguments. It is not put on
            // the back stack, so Back leaves the activity.
            productType = 4;

            WalletPaymentFragment walletPaymentFragment = new WalletPaymentFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, walletPaymentFragment);
            transaction.commit();

        }

        // Registered only after the first task or fragment is set up. Events posted before this
        // point do not reach this subscriber.
        EventBus.getDefault().register(eventSubscriber);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any exception thrown by unregister is swallowed so teardown is not interrupted.
        try {
            EventBus.getDefault().unregister(eventSubscriber);
        } catch (Exception ignore) {
        }

    }

    /**
     * Creates a direct sales order off the main thread and, on a reply with order data, opens the
     * web invoice page. The activity is held through a WeakReference so a pending request does not
     * keep a closed activity alive.
     */
    public static class DirectPaymentTask extends BackgroundTask {
        public WeakReference<PaymentActivity> activity;
        public List<OrderItem> products;
        public int productType;
        public String orderTitle;

        public DirectPaymentTask(PaymentActivity activity, List<OrderItem> products, int productType) {
            this.activity = new WeakReference<PaymentActivity>(activity);
            this.products = products;
            this.productType = productType;
        }

        /**
         * Returns null for a null or empty product list without calling the API. The request
         * carries the visitor id, empty strings and 0 for the other fields, a copy of the products
         * and the store client credentials.
         */
        public ApiResult requestDirectOrder() {
            if (products != null && products.size() != 0) {
                StoreService service = StoreService.getInstance();
                OrderRequest request = new OrderRequest(INoorAccount.getInstance().getVisitorId(), "", 0, "", "",
                        new ArrayList<>(products), service.clientId, service.clientSecret);
                return service.executeResult(service.salesApi.createOrder(request));
            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return requestDirectOrder();
        }

        @Override
        public void onPostExecute(Object result) {
            ApiResult apiResult = (ApiResult) result;

            super.onPostExecute(apiResult);
            // super.onPostExecute runs first in every case; the task stops here when the activity
            // has already been collected.
            if (activity.get() == null)
                return;

            // A null result means no request was made or no response came back; a failure without
            // data is reported alike. A non-success result carries an OrderResponse and opens the
            // web invoice page. A success result only shows its message, if there is one.
            if (apiResult == null || (!apiResult.isSuccess() && apiResult.getData() == null)) {
                ToastFactory.getInstance().makeText(activity.get(), activity.get().getString(R.string.error_no_response)).show();
            } else if (!apiResult.isSuccess()) {

                // Product ids in list order, passed on as product_ids. For example, items 12 and
                // 40 give {12, 40}.
                int[] ids = new int[products.size()];

                for (int i = 0; i < products.size(); i++) {
                    ids[i] = products.get(i).getId();
                }

                // Encrypted invoice request for the web payment page.
                StoreService service = StoreService.getInstance();
                // ClientId and ClientSecret keep their case, while the order id and return URL
                // keys are lower-cased to orderid and returnurl. The map is turned into JSON,
                // encrypted and URI-encoded with '=' left unescaped, then appended as the q
                // parameter.
                HashMap<String, Object> params = new HashMap<>(6);
                params.put("ClientId", service.clientId);
                params.put("ClientSecret", service.clientSecret);
                params.put("OrderID".toLowerCase(), Integer.toString(((OrderResponse) apiResult.getData()).orderId));
                // The return URL keeps a literal {0} placeholder for the state and ends with the
                // product type, so type 4 gives type=4.
                params.put("ReturnUrl".toLowerCase(), "http://www.payment-result.example?state={0}&type=" + productType);
                String url = "https://sales.example/salesform/invoice" + "?q="
                        + Uri.encode(CryptoUtil.getInstance().encrypt(AppGson.GSON.toJson(params)), "=");

                // Order id and price come from the OrderResponse, and payment_type marks the
                // intent as DIRECT_PAYMENT.
                Intent intent = new Intent(activity.get(), WebPaymentActivity.class)
                        .putExtra("url", url)
                        .putExtra("order_id", ((OrderResponse) apiResult.getData()).orderId)
                        .putExtra("order_title", orderTitle)
                        .putExtra("product_ids", ids)
                        .putExtra("order_price", ((OrderResponse) apiResult.getData()).price)
                        .putExtra("product_type", productType)
                        .putExtra("payment_type", PaymentFragment.PaymentType.DIRECT_PAYMENT);

                activity.get().startActivity(intent);

            } else if (StringUtils.isNotEmpty(apiResult.getMessage())) {
                ToastFactory.getInstance().makeText(activity.get(), apiResult.getMessage()).show();
            }
        }

    }

    /**
     * Same shape as DirectPaymentTask, but it calls createCreditOrder and reads CreditInfo instead
     * of OrderResponse. A success reply may instead show PaymentFragment, which leads back into
     * startPayment.
     */
    public static class CreditPaymentTask extends BackgroundTask {
        public WeakReference<PaymentActivity> activity;
        public List<OrderItem> products;
        public int productType;
        public String orderTitle;

        public CreditPaymentTask(PaymentActivity activity, List<OrderItem> products, int productType) {
            this.activity = new WeakReference<PaymentActivity>(activity);
            this.products = products;
            this.productType = productType;
        }

        /**
         * Same request as requestDirectOrder, sent to the credit-order endpoint; it returns null
         * for a null or empty list.
         */
        public ApiResult requestCreditOrder() {
            if (products != null && products.size() != 0) {
                StoreService service = StoreService.getInstance();
                OrderRequest request = new OrderRequest(INoorAccount.getInstance().getVisitorId(), "", 0, "", "",
                        new ArrayList<>(products), service.clientId, service.clientSecret);
                return service.executeResult(service.salesApi.createCreditOrder(request));
            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return requestCreditOrder();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Object result) {
            ApiResult apiResult = (ApiResult) result;
            super.onPostExecute(apiResult);

            if (activity.get() == null)
                return;

            // Same error and web-page split as DirectPaymentTask; a non-success reply here carries
            // CreditInfo.
            if (apiResult == null || (!apiResult.isSuccess() && apiResult.getData() == null)) {
                ToastFactory.getInstance().makeText(activity.get(), activity.get().getString(R.string.error_no_response)).show();
            } else if (!apiResult.isSuccess()) {
                int[] ids = new int[products.size()];

                for (int i = 0; i < products.size(); i++) {
                    ids[i] = products.get(i).getId();
                }


                // Encrypted credit pre-order request for the web payment page.
                StoreService service = StoreService.getInstance();
                HashMap<String, Object> params = new HashMap<>(6);
                params.put("ClientId", service.clientId);
                params.put("ClientSecret", service.clientSecret);
                params.put("OrderID".toLowerCase(), Integer.toString(((CreditInfo) apiResult.getData()).getOrderId()));
                params.put("ReturnUrl".toLowerCase(), "http://www.credit-payment-result.example?state={0}&type=" + productType);
                String url = "https://sales.example/salesform/CreditPreOrder" + "?q="
                        + Uri.encode(CryptoUtil.getInstance().encrypt(AppGson.GSON.toJson(params)), "=");

                // Tagged WALLET_PAYMENT, unlike the direct task, with order id and price taken
                // from CreditInfo.
                Intent intent = new Intent(activity.get(), WebPaymentActivity.class)
                        .putExtra("url", url)
                        .putExtra("order_id", ((CreditInfo) apiResult.getData()).getOrderId())
                        .putExtra("order_title", orderTitle)
                        .putExtra("product_ids", ids)
                        .putExtra("order_price", ((CreditInfo) apiResult.getData()).getPrice())
                        .putExtra("product_type", productType)
                        .putExtra("payment_type", PaymentFragment.PaymentType.WALLET_PAYMENT);

                activity.get().startActivity(intent);

            } else {

                // On success, code -1 or sub-code -11 shows PaymentFragment with the credit info
                // and the original order. Any other success only shows the server message when it
                // is non-empty. Example: code 0 with sub-code -11 still shows the fragment, since
                // either check suffices.
                if (apiResult.getCode() == -1 || apiResult.getSubCode() == -11) {
                    PaymentActivity paymentActivity = activity.get();
                    PaymentFragment paymentFragment = new PaymentFragment();
                    Bundle args = new Bundle();
                    // PaymentFragment reads price and balance from this CreditInfo in
                    // onCreateView, so the entry must be present.
                    args.putSerializable("order_credit_info", (CreditInfo) apiResult.getData());
                    args.putSerializable("order_list", new ArrayList<>(products));
                    args.putInt("product_type", productType);
                    args.putString("order_title", orderTitle);
                    paymentFragment.setArguments(args);

                    // Nothing is pushed to the back stack, so Back from PaymentFragment leaves the
                    // activity.
                    FragmentTransaction transaction = paymentActivity.fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, paymentFragment);
                    transaction.commit();

                } else if (StringUtils.isNotEmpty(apiResult.getMessage())) {
                    ToastFactory.getInstance().makeText(activity.get(), apiResult.getMessage()).show();
                }
            }
        }
    }
}
