/*
 * Drives the payment web view: each page shows a loading state while it loads and the content once
 * done. When navigation reaches the return host, the state query value is reported to the activity
 * and the screen closes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.valrito.noorreader.app.WebPaymentActivity;
import org.valrito.noorreader.content.SalesResult;

/**
 * Follows the payment page: shows it once loaded, and when the page sends the browser to the
 * order's return address (a *payment-result.example host with the outcome in "state"), reports
 * that outcome and closes the payment screen.
 */
public class PaymentWebViewClient extends WebViewClient {
    public final WebPaymentActivity activity;

    public PaymentWebViewClient(WebPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Any other host returns false, letting the WebView load the address itself.
        if (host == null || !host.endsWith("payment-result.example")) {
            return false;
        }
        SalesResult.PaymentStatus status = null;
        try {
            // A missing or non-numeric state makes parseInt throw; the catch leaves status null,
            // and that null is still reported.
            status = SalesResult.PaymentStatus.fromValue(Integer.parseInt(uri.getQueryParameter("state")));
        } catch (Exception e) {
            // no readable state: nothing to report
        }
        activity.reportPaymentStatus(status);
        activity.finish();
        // Returning true stops the WebView from loading the return address.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.loadingView.showLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The view is made visible once a page finishes, so the content appears with it.
        view.setVisibility(View.VISIBLE);
        activity.loadingView.showContent();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.loadingView.showError(false, description, errorCode);
    }
}
