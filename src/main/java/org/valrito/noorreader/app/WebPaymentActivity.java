/*
 * Shows an order's payment page in a WebView window that is 7/8 of the screen height, using the
 * order details passed in the launching intent. The values copied into fields in onCreate are read
 * later by reportPaymentStatus and by the back-press handler. Pressing back asks for confirmation;
 * confirming closes the activity and, for a positive order id, starts VerifyOrderTask. That task
 * asks the store server for the order's status and reports success or cancellation.
 * reportPaymentStatus logs analytics and runs product follow-up work only on success, then posts a
 * SalesResult on the default EventBus and toasts the status message.
 */
package org.valrito.noorreader.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import org.valrito.noorreader.R;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.PaymentFragment;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.valrito.noorreader.view.LoadingMaster;
import org.greenrobot.eventbus.EventBus;

import unnamed.ApiResult;
import unnamed.BackgroundTask;
import unnamed.DialogHelper;
import unnamed.OrderStatusResult;
import unnamed.PaymentWebViewClient;
import unnamed.StringUtils;
import unnamed.ToastFactory;
import unnamed.UpdateConfigTask;

public class WebPaymentActivity extends Activity {

	public String url = "";
	/**
	 * Zero when the intent has no order_id extra, and then backing out skips server verification.
	 */
	public int orderId;
	public int productType;
	public WebView webView;
	public LoadingMaster loadingView;
	public String orderTitle = "";
	public int orderPrice = 0;
	public int[] productIds;
	/**
	 * Null when the extra is missing; reportPaymentStatus then skips the payment analytics.
	 */
	public PaymentFragment.PaymentType paymentType;

	/**
	 * Fallback used by every int extra read in onCreate.
	 */
	public static final int defaultValue = 0;

	@Override
	public void onBackPressed() {
		final String message = getString(R.string.exit_payment);

		// One listener is passed for both dialog buttons, and the which code tells them apart.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;

				case DialogInterface.BUTTON_POSITIVE:
					// The verification task is started before the activity closes, and its result
					// is later reported through this activity's reportPaymentStatus.
					if (orderId > 0) {
						new VerifyOrderTask(orderId).execute();
					}
					WebPaymentActivity.super.onBackPressed();
					break;
				}
			}
		};

		// The dialog has an empty title and shows only the exit message.
		DialogHelper.showConfirmDialog(this, "", message, listener, listener);
	}

	@Override
	public void onConfigurationChanged(final android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the app locale after each configuration change, matching the call in
		// onCreate.
		ReaderApp.applyLocale(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReaderApp.applyLocale(this);

		loadingView = new LoadingMaster(this);
		setContentView(loadingView);
		// The payment layout is inflated inside the LoadingMaster wrapper instead of directly as
		// the activity content.
		loadingView.setContentView(R.layout.activity_best_web_browser_payment);

		final DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
		final int mWidth = mDisplayMetrics.widthPixels;
		final int mHeight = mDisplayMetrics.heightPixels;
		// Full width, 7/8 of the height in integer maths, for example 1080x1920 gives a 1080x1680
		// window.
		getWindow().setLayout(mWidth, mHeight * 7 / 8);

		url = getIntent().getStringExtra("url");
		orderId = getIntent().getIntExtra("order_id", defaultValue);
		orderTitle = getIntent().getStringExtra("order_title");
		productIds = getIntent().getExtras().getIntArray("product_ids");
		orderPrice = getIntent().getIntExtra("order_price", defaultValue);
		productType = getIntent().getIntExtra("product_type", defaultValue);
		paymentType = (PaymentFragment.PaymentType)getIntent().getSerializableExtra("payment_type");

		if (productIds != null) {
			int count = productIds.length;
		}

		webView = (WebView) findViewById(R.id.webView);
		webView.setVisibility(View.INVISIBLE);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// The intent URL is passed through ServerSetting.resolve before loading.
		webView.loadUrl(ServerSetting.resolve(url));
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webView.getSettings().setDefaultFontSize(20);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setWebViewClient(new PaymentWebViewClient(this));
	}

	/**
	 * A null status is ignored entirely: no event and no toast. Every other status is posted as an
	 * event, and extra work happens only for SUCCESSFUL.
	 */
	public final void reportPaymentStatus(final SalesResult.PaymentStatus status) {
		if (status == null) {
			return;
		}

		if (status == SalesResult.PaymentStatus.SUCCESSFUL) {
			if (paymentType != null) {
				switch (paymentType) {
					case DIRECT_PAYMENT: {
						final Bundle params = new Bundle();
						params.putString("currency", "IRR");
						// The int price is widened to a double, with the currency fixed to IRR.
						params.putDouble("value", orderPrice);
						AnalyticsUtil.analytics.logEvent("purchase", params);
						break;
					}

					case WALLET_PAYMENT: {
						final Bundle params = new Bundle();
						params.putString("currency", "IRR");
						params.putDouble("value", orderPrice);
						AnalyticsUtil.analytics.logEvent("begin_checkout", params);
						break;
					}

					default:
						break;
				}
			}
			// Only product types 4 and 5 trigger follow-up work; any other type gets none.
			switch (productType) {
				case 4:
					new UpdateConfigTask().execute();
					break;

				case 5:
					AnalyticsUtil.logSubscribe(orderTitle);
					ReaderApp.startSubscriptionCheck();
					break;
			}
		}

		EventBus.getDefault().post(new SalesResult(orderId, productIds, productType, status));

		final String message = status.getMessage();
		// The toast is skipped when the status has no message text.
		if (StringUtils.isNotEmpty(message)) {
			ToastFactory.getInstance().makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Keeps its own copy of the order id, taken when the task is built.
	 */
	public class VerifyOrderTask extends BackgroundTask<Void, Void, Boolean> {
		public int orderId;

		public VerifyOrderTask(final int orderId) {
			this.orderId = orderId;
		}

		public Boolean verifyPayment() {
			final StoreService service = StoreService.getInstance();
			final StoreService.QueryParams request = service.new QueryParams();
			request.putClientCredentials();
			// The key is sent in lower case, as orderid.
			request.params.put("OrderID".toLowerCase(), Integer.toString(orderId));
			final ApiResult response = service.executeResult(service.salesApi.getOrder(request.params));
			if (!response.hasError()) {
				final OrderStatusResult result = (OrderStatusResult)response.getData();

				// Only order status 4 counts as paid. An error response or any other status gives
				// false.
				if (result.status == 4) {
					return true;
				}
			}

			return false;
		}

		@Override
		public Boolean doInBackground(final Void... params) {
			return verifyPayment();
		}

		@Override
		public void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// A false result is reported as APPLICATION_CANCEL, not as a failure.
			reportPaymentStatus(success ? SalesResult.PaymentStatus.SUCCESSFUL : SalesResult.PaymentStatus.APPLICATION_CANCEL);
		}
	}

}
