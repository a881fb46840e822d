/*
 * Shows the page named by the "url" extra in a full-screen WebView with JavaScript on. A loading
 * layout is shown while each page starts, and PageLoadedRunnable is posted shortly after it
 * finishes. File-input requests from the page are routed through the image-crop activity, and the
 * result is returned to the pending WebView callback in onActivityResult. Back steps through web
 * history before leaving the activity.
 */
package org.valrito.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.valrito.noorreader.app.ServerSetting;

import unnamed.CropActivityResult;
import unnamed.CropOptions;
import unnamed.PageLoadedRunnable;
import unnamed.LoadingLayout;

/**
 * This activity is launched to show an external webpage from within the app.
 */
public class WebViewActivity extends AppCompatActivity {


    /**
     * The WebView's pending file-chooser callback. It must be answered exactly once, or the page
     * cannot open the chooser again, so it is cleared after every answer.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 203 is the request code passed to startActivityForResult in onShowFileChooser; both
        // places must use the same value.
        if (requestCode == 203) {
            CropActivityResult result = null;
            if (data != null) {
                result = (CropActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            }
            if (resultCode == RESULT_OK) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{result.uri});
                }
                filePathCallback = null;
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = null;
                if (resultCode == 204) {
                    Exception error = result.error;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the WebView history first; only at its start does the activity finish,
        // with RESULT_CANCELED.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    public WebView webView;
    public LoadingLayout contentLayout;
    public String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        if (getSupportActionBar() != null) {
            // The action bar is always hidden here, whatever extras the intent carries.
            getSupportActionBar().hide();
        }
        contentLayout = new LoadingLayout(this);
        webView = new WebView(this);
        contentLayout.setContentView(webView);
        setContentView(contentLayout);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Every JavaScript confirm() answers false without showing a dialog; returning
                // true tells the WebView it was handled.
                result.cancel();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier unanswered request is completed with null first, so only one callback
                // is pending at a time.
                if (WebViewActivity.this.filePathCallback != null) {
                    WebViewActivity.this.filePathCallback.onReceiveValue(null);
                }
                WebViewActivity.this.filePathCallback = filePathCallback;

                CropOptions options = new CropOptions();
                options.guidelines = CropImageView.Guidelines.ON;
                // A fixed 1:1 ratio, resized to fit inside 500 by 500 pixels, so the page always
                // receives a square image.
                options.aspectRatioX = 1;
                options.aspectRatioY = 1;
                options.fixAspectRatio = true;
                options.fixAspectRatio = true;
                options.requestedWidth = 500;
                options.requestedHeight = 500;
                options.requestedSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;

                Activity activity = WebViewActivity.this;

                options.validate();
                options.validate();

                Intent intent = new Intent();
                intent.setClass(activity, CropImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                activity.startActivityForResult(intent, 203);
                // Returning true tells the WebView the app will call filePathCallback itself.
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Available from Lollipop on; HTTP resources on HTTPS pages are then blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        contentLayout.showLoading();
        // The URL goes through ServerSetting.resolve before loading, the same way loadAvatar
        // resolves its address.
        webView.loadUrl(ServerSetting.resolve(url));
    }

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The default returns false, so the WebView loads every link itself instead of handing
            // it to another app.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            contentLayout.showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The 250 ms delay lets the page render before PageLoadedRunnable runs; onPageStarted
            // shows the loading state again for each new page.
            webView.postDelayed(new PageLoadedRunnable(WebViewActivity.this), 250);
        }
    };


}
