/*
 * Reveals the web view's content, then scrolls it back to the top-left corner so the loaded page
 * starts at its beginning.
 */
package unnamed;

import org.valrito.account.WebViewActivity;

/**
 * Shows a page of WebViewActivity from its top once it has loaded.
 */
public class PageLoadedRunnable implements Runnable {
    public final WebViewActivity activity;

    public PageLoadedRunnable(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.contentLayout.showContent();
        activity.webView.scrollTo(0, 0);
    }
}
