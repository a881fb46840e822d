/*
 * Each time a page finishes loading, sets the activity's web view visible; nothing else in the
 * activity is changed here.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.valrito.noorreader.app.AdActivity;

/**
 * Shows the page of AdActivity once it has loaded.
 */
public class AdWebViewClient extends WebViewClient {
    public final AdActivity activity;

    public AdWebViewClient(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.webView.setVisibility(View.VISIBLE);
    }
}
