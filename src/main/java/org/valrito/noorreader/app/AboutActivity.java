/*
 * Shows a bundled HTML asset in a WebView, titled from the title extra. The asset name comes from
 * asset_file and an optional anchor from html_bookmark; the text passes through PersianTextUtils,
 * character cleanup and HtmlUtils before loading, and AboutWebViewClient is attached to the view.
 */
package org.valrito.noorreader.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.valrito.noorreader.R;

import unnamed.AboutWebViewClient;
import unnamed.AssetUtils;
import unnamed.BaseActivity;
import unnamed.HtmlUtils;
import unnamed.StringUtils;
import unnamed.PersianTextUtils;
import unnamed.TextConverter;

public class AboutActivity extends BaseActivity {

    public WebView webView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getIntent().getStringExtra("title"));
        setContentView(R.layout.activity_web_view);
        enableParentActivity(true);
        webView = (WebView) findViewById(R.id.webView);

        String assetFile = getIntent().getStringExtra("asset_file");
        // A missing or empty asset name ends here, leaving the layout shown with nothing loaded;
        // the isBlank check below also stops whitespace-only names.
        if (!StringUtils.isNotEmpty(assetFile)) {
            return;
        }

        String section = getIntent().getStringExtra("html_bookmark");
        if (section == null) {
            section = "";
        }
        if (StringUtils.isBlank(assetFile)) {
            return;
        }

        String html = AssetUtils.readText(this, assetFile);
        // An unreadable asset is shown as a placeholder message rather than aborting.
        if (html == null) {
            html = "file not found!";
        }

        getLoadingMaster().showLoading();
        // The loading indicator is shown and the view hidden before the load; nothing in this
        // method reverses either.
        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);

        html = PersianTextUtils.convert(html, new TextConverter(0));
        // zero-width non-joiner and direction marks become spaces
        html = html.replaceAll("[\u200C\u200E\u200F]", String.valueOf(' '));

        html = HtmlUtils.prepare(html);

        webView.loadDataWithBaseURL("file:///android_asset/#" + section, html, "text/html", "UTF-8", null);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new AboutWebViewClient(this));
    }
}
