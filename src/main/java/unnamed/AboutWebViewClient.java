/*
 * Attached to the about page's web view. Each time a page finishes loading, it makes the web view
 * visible and switches the activity's LoadingMaster to its content.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.valrito.noorreader.app.AboutActivity;

/**
 * Shows the page of AboutActivity, in place of its loading state, once it has loaded.
 */
public class AboutWebViewClient extends WebViewClient {
    public final AboutActivity activity;

    public AboutWebViewClient(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.webView.setVisibility(View.VISIBLE);
        activity.getLoadingMaster().showContent();
    }
}
