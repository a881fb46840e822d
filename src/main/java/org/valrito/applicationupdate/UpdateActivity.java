/*
 * Shows an update offer for a newer app version and sends the user to a store when they accept.
 * start packs the AppVersion as JSON and an optional Market into the intent; onCreate decodes
 * them, fills the title, version text and a styled HTML change log, and shows Ignore instead of
 * Cancel when the update is forced. Button taps go to a ClickListener given this activity. Back
 * presses and handleAction record the user's choice in shared preferences on the ApplicationUpdate
 * singleton before opening a store or closing.
 */
package org.valrito.applicationupdate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import androidx.appcompat.app.AppCompatActivity;

import org.valrito.noorreader.R;

import unnamed.AppVersion;
import unnamed.ClickListener;
import unnamed.Fonts;
import unnamed.HtmlUtils;
import unnamed.MessageBuilder;
import unnamed.ToastFactory;
import unnamed.UpdateApi;

public class UpdateActivity extends AppCompatActivity
{
    public ImageView applicationIcon;
    public TextView titleView;
    public TextView detailsView;
    public WebView changeLogWebView;
    public Button updateButton;
    public Button cancelButton;
    public Button ignoreButton;
    public AppVersion appVersion;
    public Market market;

    public View.OnClickListener clickListener = new ClickListener(this);

    /**
     * Both overloads are needed: WebView calls the String one before API 21 and the
     * WebResourceRequest one from API 21 on. Returning true stops the web view from loading the
     * link itself.
     */
    public WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return openUri(UpdateActivity.this, Uri.parse(url)) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        @TargetApi(21)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return openUri(UpdateActivity.this, request.getUrl()) || super.shouldOverrideUrlLoading(view, request);
        }
    };

    // Opens http(s) links in an external viewer; other schemes are left to the web view
    public static boolean openUri(UpdateActivity activity, Uri uri)
    {
        // True is returned even when starting the viewer fails, so an http or https link never
        // loads inside the change log view; a failed start is only printed.
        String scheme = uri.getScheme();
        if(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
        {
            try
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * NEW_TASK lets callers start this screen from a non-activity context. The market extra is
     * left out when null, and getSerializableExtra then yields null in onCreate.
     */
    public static void start(Context context, AppVersion updateInfo, Market market)
    {
        Intent intent = new Intent(context, UpdateActivity.class)
                .putExtra("app_version", UpdateApi.getJson().toJson(updateInfo))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(market != null)
        {
            intent.putExtra("market", market);
        }
        context.startActivity(intent);
    }

    /**
     * Picks the store to open. Bazaar opens directly when it is the launching market, appears in
     * the version's market list and is installed. Otherwise a chooser covers every listed store.
     * With no stores listed, the market URL is used, or the web URL when that is empty, in a
     * chooser of viewers; nothing opens when both are empty. Example: market BAZAAR with a list of
     * only GOOGLE_PLAY and MYKET takes the chooser path with those two.
     */
    public final void openStore()
    {
        ArrayList<Market> marketList = new ArrayList<>();
        if(appVersion.getMarkets() != null)
        {
            for(AppVersion.MarketEntry market : appVersion.getMarkets())
            {
                marketList.add(market.getMarket());
            }
        }
        if(market == Market.BAZAAR && marketList.contains(market) && market.isAvailable(UpdateActivity.this))
        {
            market.openApplicationPage(UpdateActivity.this);
        }
        else
        {

            if(marketList.size() > 0)
            {
                Market[] availableMarkets = new Market[marketList.size()];
                marketList.toArray(availableMarkets);
                Market.openApplicationPage(UpdateActivity.this, availableMarkets);
            }
            else
            {
                String url = TextUtils.isEmpty(appVersion.getMarketUrl()) ? appVersion.getWebUrl() : appVersion.getMarketUrl();
                if(!TextUtils.isEmpty(url))
                {
                    Market.openWebPage(UpdateActivity.this, url);
                }
            }
        }
    }

    /**
     * Saves the choice first, as JSON of the action, the offered version code and the current time
     * under last_user_action, then acts on it. The preferences are created here when the singleton
     * has none yet. commit writes synchronously, so the record is stored before finish or
     * finishAffinity closes anything.
     */
    public final void handleAction(ApplicationUpdate.UserAction.Action userAction)
    {
        ApplicationUpdate update = ApplicationUpdate.getInstance();
        if(update.preferences == null)
        {
            update.preferences = getSharedPreferences("application_update", MODE_PRIVATE);
        }
        update.preferences.edit()
                .putString("last_user_action", UpdateApi.getJson().toJson(
                        new ApplicationUpdate.UserAction(userAction, appVersion.getVersionCode(), Calendar.getInstance().getTime())))
                .commit();
        switch(userAction)
        {
            case ACCEPT:
                openStore();
                break;

            case LATER:
                finish();
                break;

            // Ignoring a forced update uses finishAffinity, which also closes the activities
            // beneath this one in the task, so the app cannot be used at that version; a
            // non-forced ignore only closes this screen.
            case IGNORE:
                if(appVersion.isForced())
                {
                	finishAffinity();
                }
                else
                {
                	finish();
                }
                break;
        }
    }

    /**
     * Default back handling is replaced: a forced update treats back as IGNORE and so closes the
     * app's activities, and any other update treats it as LATER.
     */
    @Override
    public void onBackPressed()
    {
        if(appVersion.isForced())
        {
            handleAction(ApplicationUpdate.UserAction.Action.IGNORE);
        }
        else
        {
            handleAction(ApplicationUpdate.UserAction.Action.LATER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both extras come from start; app_version is parsed back with the same Gson source that
        // wrote it.
        appVersion = UpdateApi.getJson().fromJson(getIntent().getStringExtra("app_version"), AppVersion.class);
        market = (Market) getIntent().getSerializableExtra("market");
        setContentView(R.layout.update_activity);
        applicationIcon = (ImageView) findViewById(R.id.application_icon);
        // A failure to load the icon is ignored and leaves the image unchanged.
        try
        {
            applicationIcon.setImageDrawable(getPackageManager().getApplicationIcon(getApplicationInfo()));
        }
        catch(Exception exception){}
        titleView = (TextView) findViewById(R.id.update_title);
        titleView.setTypeface(Fonts.TITLE.getTypeface(UpdateActivity.this));
        // An app label given as a literal string has labelRes 0 and is read from
        // nonLocalizedLabel; otherwise the string resource is looked up.
        titleView.setText(getString(R.string.update_application, (getApplicationInfo().labelRes == 0 ? getApplicationInfo().nonLocalizedLabel.toString() : getString(getApplicationInfo().labelRes))));
        detailsView = (TextView) findViewById(R.id.update_details);
        detailsView.setTypeface(Fonts.BODY.getTypeface(UpdateActivity.this));
        detailsView.setText(appVersion.isForced() ? getString(R.string.update_version_forced, appVersion.getVersionName()) : getString(R.string.update_version, appVersion.getVersionName()));
        changeLogWebView = (WebView) findViewById(R.id.change_log_web_view);
        changeLogWebView.getSettings().setJavaScriptEnabled(true);
        changeLogWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        changeLogWebView.getSettings().setLoadWithOverviewMode(true);
        changeLogWebView.setWebViewClient(webViewClient);
        updateButton = (Button) findViewById(R.id.update_action);
        cancelButton = (Button) findViewById(R.id.cancel_action);
        ignoreButton = (Button) findViewById(R.id.ignore_action);
        updateButton.setTypeface(Fonts.BODY.getTypeface(UpdateActivity.this));
        cancelButton.setTypeface(Fonts.BODY.getTypeface(UpdateActivity.this));
        ignoreButton.setTypeface(Fonts.BODY.getTypeface(UpdateActivity.this));
        // Forced updates offer Ignore instead of Cancel; both buttons share one listener with
        // Update.
        if(appVersion.isForced())
        {
            cancelButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.VISIBLE);
        }
        else
        {
            cancelButton.setVisibility(View.VISIBLE);
            ignoreButton.setVisibility(View.GONE);
        }
        updateButton.setOnClickListener(clickListener);
        ignoreButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        changeLogWebView.setHorizontalScrollBarEnabled(false);
        // The description becomes HTML through HtmlUtils and sits between a fixed head with styles
        // and the closing tags. The h1 to h4 classes and the right-side list margins are styles
        // the description's markup can use.
        String html = MessageBuilder.concatThree("<html><head>    " +
                "<style>" +
                "        @font-face {" +
                "            font-family: 'default';" +
                "            src: url('file:///android_asset/fonts/iran_sans_light.ttf')" +
                "        }" +
                "        body {" +
                "            text-align: justify;" +
                "            font-family: 'default';" +
                "            font-size: 11pt;" +
                "            color: #222222;" +
                "            margin-left: 24px;" +
                "            margin-right: 24px;" +
                "            margin-top: 20px;" +
                "            margin-bottom: 16px;" +
                "            line-height: 1.7;" +
                "        }" +
                "        .h1 {" +
                "            font-size: 14pt;" +
                "            font-weight: bold;" +
                "            color: #333333;" +
                "            width: 100%;" +
                "            display:inline-block;" +
                "            background-color: #eaeaea;" +
                "        }" +
                "        .h2 {" +
                "            font-size: 13pt;" +
                "            font-weight: bold;" +
                "            color: #0099cc;" +
                "        }" +
                "        .h3 {" +
                "            font-size: 12pt;" +
                "            font-weight: bold;" +
                "        }" +
                "        .h4 {" +
                "            font-size: 11pt;" +
                "            font-weight: bold;" +
                "        }" +
                "        ul {" +
                "            margin-right: 12px;" +
                "            padding-right: 12px;" +
                "        }" +
                "        ol {" +
                "            margin-right: 12px;" +
                "            padding-right: 12px;" +
                "        }" +
                "    </style>" +
                "</head><body>", HtmlUtils.toHtml(appVersion.getDescription()), "</body></html>");
        // Loading with an asset base URL, not plain data, lets the page reach the font file named
        // in its style; the content is read as UTF-8 text/html.
        changeLogWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        changeLogWebView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * Only request code 2020 is handled. A granted first permission opens the store when external
     * storage is mounted and does nothing otherwise; a denial or an empty result shows the
     * storage-required toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case 2020:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    String state = Environment.getExternalStorageState();
                    if(Environment.MEDIA_MOUNTED.equals(state))
                    {
                        openStore();
                    }
                }
                else
                {
                    ToastFactory.getInstance().makeText(this, R.string.requires_storage).show();
                }
                break;
        }
    }
}
