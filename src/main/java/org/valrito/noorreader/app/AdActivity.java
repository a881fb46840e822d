/*
 * Renders HTML delivered in the book_sample extra, which the push notification path sets, inside a
 * WebView. The locale is applied on create, on start and on configuration changes, and the text
 * goes through the same Persian conversion, character cleanup and HtmlUtils steps as
 * AboutActivity.
 */
package org.valrito.noorreader.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.valrito.noorreader.R;

import unnamed.AdWebViewClient;
import unnamed.HtmlUtils;
import unnamed.PersianTextUtils;
import unnamed.TextConverter;

public class AdActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderApp.applyLocale(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ReaderApp.applyLocale(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView, so the layout is inflated after the locale step.
        ReaderApp.applyLocale(this);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.webView);

        String sampleFile = getIntent().getStringExtra("book_sample");

        String html;
        if (sampleFile != null) {
            // The extra holds the HTML markup itself, not a file name.
            html=sampleFile;
        }else {
            html = "file not found!";
        }

        // The view is hidden here and this class never makes it visible again.
        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);

        html = PersianTextUtils.convert(html, new TextConverter(0));
        // zero-width non-joiner and direction marks become spaces
        html = html.replaceAll("[\u200C\u200E\u200F]", String.valueOf(' '));

        html = HtmlUtils.prepare(html);

        // An empty base URL leaves relative references without an asset base, unlike
        // AboutActivity.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new AdWebViewClient(this));
    }
}
