/*
 * Copies each page title that the WebView reports onto the activity passed in.
 */
package unnamed;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the title of the login page that is open as the title of the login screen.
 */
public class AuthChromeClient extends WebChromeClient {
    public final Activity activity;

    public AuthChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Runs each time the WebView reports a new title, so the screen follows page changes.
        activity.setTitle(title);
    }
}
