/*
 * Signs a user in through an OpenID Connect authorization-code flow shown in a WebView, and
 * reports failures back to the account framework. onCreate reads the client settings from the
 * intent, sets up the WebView and clears cookies. It calls startAuthentication directly only
 * before API 21; on later versions it passes the activity to CookieClearCallback instead.
 * startAuthentication fetches the discovery document, stores it in serviceConfiguration, builds
 * the authorization URL and loads it. webViewClient catches the navigation to the redirect scheme,
 * pulls out the code and runs TokenExchangeTask, which posts to the token endpoint. The exchange
 * reads serviceConfiguration, so discovery must finish first, and every failure path ends in
 * finishWithError.
 */
package org.valrito.account;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ServerSetting;

import unnamed.AuthChromeClient;
import unnamed.AuthException;
import unnamed.AuthLogger;
import unnamed.AuthRequest;
import unnamed.CodeVerifiers;
import unnamed.ConnectionBuilder;
import unnamed.CookieClearCallback;
import unnamed.LoadingLayout;
import unnamed.ResultCallback;
import unnamed.ServiceConfiguration;
import unnamed.ServiceLocator;
import unnamed.ToastFactory;
import unnamed.TokenRequest;
import unnamed.TokenResponse;
import unnamed.TokenResultHandler;

public class AuthenticateActivity extends AccountAuthenticatorActivity {
    /**
     * Result code set by finishWithError, so every error finish reports as cancelled.
     */
    public static final int DEFAULT_RESULT_CODE = Activity.RESULT_CANCELED;
    public AccountManager accountManager;
    public WebView webView;
    public LoadingLayout contentLayout;
    public String redirectUri;
    /**
     * Filled from intent extras in onCreate; authType also becomes the host of the redirect URI,
     * and clientSecret is read later by TokenExchangeTask.
     */
    public String clientId, clientSecret, authType, scope, authAccount;
    /**
     * Set only by the discovery callback; shouldOverrideUrlLoading reads it to get the token
     * endpoint.
     */
    public ServiceConfiguration serviceConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.get(getBaseContext());
        clientId = getIntent().getStringExtra("clientId");
        clientSecret = getIntent().getStringExtra("clientSecret");
        authType = getIntent().getStringExtra("authType");
        scope = getIntent().getStringExtra("scope");
        authAccount = getIntent().getStringExtra("authAccount");
        redirectUri = "nooraccount://" + authType;
        int request = getIntent().getIntExtra("request", 1);
        contentLayout = new LoadingLayout(this);
        webView = new WebView(this);
        contentLayout.setContentView(webView);
        setContentView(contentLayout);
        // The loading view stays up until the first page finishes, because onPageFinished is what
        // shows the content.
        contentLayout.showLoading();

        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Cache is cleared and turned off so each sign-in loads fresh pages from the server.
        webView.clearCache(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new AuthChromeClient(this));

        // From API 21 cookie removal takes a callback and startAuthentication is not called here;
        // before that, removal is synchronous and the flow starts right away.
        if (Build.VERSION.SDK_INT >= 21)
            CookieManager.getInstance().removeAllCookies(new CookieClearCallback(this));
        else {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            startAuthentication();
        }
    }

    public final void startAuthentication() {
        // Discovery document that supplies the authorization and token endpoints.
        Uri config = Uri.parse("https://accounts.auth-server.example/core/.well-known/openid-configuration");
        ServiceConfiguration.FetchCallback fetchCallback = new ServiceConfiguration.FetchCallback() {
            @Override
            public void onFetchCompleted(ServiceConfiguration serviceConfiguration,
                          AuthException ex) {
                // A network failure is shown as a localized no-internet message; any other fetch
                // error shows its own message, and nothing is loaded.
                if (ex != null) {
                    finishWithError(AuthException.Errors.NETWORK_ERROR.equals(ex) ? getString(R.string.au_no_internet) :
                            ex.getMessage());
                    return;
                }
                // Stored so the later redirect handler can build the token request against the
                // same endpoints.
                AuthenticateActivity.this.serviceConfiguration = serviceConfiguration;
                String clientId = AuthenticateActivity.this.clientId;
                String scope = AuthenticateActivity.this.scope;
                Uri redirectUri = Uri.parse(AuthenticateActivity.this.redirectUri);
                AuthRequest.Builder builder = new AuthRequest.Builder(serviceConfiguration, clientId,
                        scope, redirectUri);
                String scopeSet = AuthenticateActivity.this.scope;
                // The scope is normalized by splitting on runs of spaces, e.g. "openid  profile"
                // gives ["openid", "profile"], which are joined again by listToString; an empty or
                // null scope becomes null so no scope parameter is sent.
                if (TextUtils.isEmpty(scopeSet)) {
                    builder.scope = null;
                } else {
                    String[] scopeArray = scopeSet.split(" +");
                    if (scopeArray == null) {
                        scopeArray = new String[0];
                    }
                    builder.scope = ServiceLocator.listToString(Arrays.asList(scopeArray));
                }

                ServiceLocator.checkNotEmpty("code id_token", "expected response type cannot be null or empty");
                // Hybrid response type, so the server returns the code and an ID token together,
                // which is why the redirect handler also reads parameters that arrive after '#'.
                builder.responseType = "code id_token";

                ServiceConfiguration configuration = builder.configuration;
                // The request copies the builder's values; the null arguments mean no display,
                // login hint, prompt or response mode is set.
                AuthRequest request = new AuthRequest(configuration, builder.clientId, builder.responseType,
                        builder.redirectUri, null, null, null, builder.scope, builder.state, builder.nonce,
                        builder.codeVerifier, builder.codeChallenge, builder.codeChallengeMethod, null,
                        Collections.unmodifiableMap(new HashMap<>(builder.additionalParameters)), null);
                Uri requestUri = configuration.authorizationEndpoint;

                Uri.Builder uriBuilder = requestUri.buildUpon()
                        .appendQueryParameter("redirect_uri", request.redirectUri.toString())
                        .appendQueryParameter("client_id", request.clientId)
                        .appendQueryParameter("response_type", request.responseType);

                ServiceLocator.appendIfNotNull(uriBuilder, "display", null);
                ServiceLocator.appendIfNotNull(uriBuilder, "login_hint", null);
                ServiceLocator.appendIfNotNull(uriBuilder, "prompt", null);
                ServiceLocator.appendIfNotNull(uriBuilder, "state", request.state);
                ServiceLocator.appendIfNotNull(uriBuilder, "nonce", request.nonce);
                ServiceLocator.appendIfNotNull(uriBuilder, "scope", request.scope);
                ServiceLocator.appendIfNotNull(uriBuilder, "response_mode", null);

                // PKCE challenge parameters are added only when the request carries a code
                // verifier.
                if (request.codeVerifier != null) {
                    uriBuilder.appendQueryParameter("code_challenge", request.codeChallenge)
                            .appendQueryParameter("code_challenge_method", request.codeChallengeMethod);
                }

                for (Map.Entry<String, String> entry : request.additionalParameters.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }

                Uri authRequestUri = uriBuilder.build();
                // When an account name was passed in, it is sent Base64-encoded in acr_values
                // under a "username_base64:" prefix.
                if (!TextUtils.isEmpty(authAccount)) {
                    authRequestUri = authRequestUri.buildUpon()
                            .appendQueryParameter("acr_values",
                                    new StringBuilder().append("username_base64:")
                                            .append(Base64.encodeToString(authAccount.getBytes(),
                                                    Base64.DEFAULT)).toString())
                            .build();
                }

                // The URL passes through ServerSetting.resolve before loading, so the page
                // actually requested may differ from the URL built here.
                webView.loadUrl(ServerSetting.resolve(authRequestUri.toString()));

            }
        };
        ConnectionBuilder connectionBuilder = ConnectionBuilder.INSTANCE;
        ServiceLocator.checkNotNull(config, "openIDConnectDiscoveryUri cannot be null");
        ServiceLocator.checkNotNull(fetchCallback, "callback cannot be null");
        ServiceLocator.checkNotNull(connectionBuilder, "connectionBuilder must not be null");
        new ServiceConfiguration.FetchTask(config, connectionBuilder, fetchCallback).execute();
    }

    /**
     * Puts the account type, authType and message into both the authenticator result bundle and
     * the activity result, shows the message as a toast, then closes the activity.
     */
    public void finishWithError(String errorMessage) {
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "ganjhaj.inoor");
        intent.putExtra("authType", authType);
        intent.putExtra(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(DEFAULT_RESULT_CODE, intent);
        ToastFactory.getInstance().makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; the activity is cancelled only when there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {

            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every navigation, including redirects inside the sign-in pages, brings the loading
            // view back.
            contentLayout.showLoading();
        }


        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            // After a 250 ms delay the content is shown and scrolled to the top. If the finished
            // URL uses the redirect scheme, the loading view is shown again because the token
            // exchange is still running.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.showContent();
                    webView.scrollTo(0, 0);
                    Uri u = Uri.parse(url);
                    if (redirectUri.contains(u.getScheme())) {
                        contentLayout.showLoading();
                    }
                }
            }, 250);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String urlToHandle = url.replace("#", "?");
            Uri uri = Uri.parse(urlToHandle);
            if (redirectUri.contains(uri.getScheme())) {
                // A code_challenge returned on the redirect is validated and passed to the token
                // request; when absent, null is passed.
                String codeChallenge = uri.getQueryParameter("code_challenge");
                String authorizationCode = uri.getQueryParameter("code");
                contentLayout.showLoading();
                ServiceConfiguration configuration = serviceConfiguration;
                String clientId = AuthenticateActivity.this.clientId;
                ServiceLocator.checkNotEmpty(clientId, "clientId cannot be null or empty");
                Map<String, String> additionalParameters = new LinkedHashMap<>();
                String grantType = "authorization_code";

                ServiceLocator.checkNotEmpty(grantType, "grantType cannot be null or empty");

                Uri redirectUri = Uri.parse(AuthenticateActivity.this.redirectUri);
                if (redirectUri != null) {
                    ServiceLocator.checkNotNull(redirectUri.getScheme(), "redirectUri must have a scheme");
                }

                String scopeStr;
                String scopeSet = AuthenticateActivity.this.scope;
                if (TextUtils.isEmpty(scopeSet)) {
                    scopeStr = null;
                } else {
                    String[] scopeArray = scopeSet.split(" +");
                    if (scopeArray == null) {
                        scopeArray = new String[0];
                    }
                    scopeStr = ServiceLocator.listToString(Arrays.asList(scopeArray));
                }

                if (codeChallenge != null) {
                    CodeVerifiers.validate(codeChallenge);
                }

                // A redirect without a code ends the flow with the server's error parameter, or a
                // generic exchange message if none is given. Returning true keeps the WebView from
                // loading the custom-scheme URL.
                if (authorizationCode == null) {
                    String error = uri.getQueryParameter("error");
                    finishWithError(error != null ? error : getString(R.string.network_error_exchange));
                    return true;
                }
                ServiceLocator.checkNotEmpty(authorizationCode, "authorization code must not be empty");

                // A redirect without a code is reported as an error above, before any request is
                // sent.
                ServiceLocator.checkNotNull(authorizationCode, "authorization code must be specified for grant_type = authorization_code");

                if (redirectUri == null) {
                    throw new IllegalStateException("no redirect URI specified on token request for code exchange");
                }


                // No extra parameters are added; client credentials are added later in
                // TokenExchangeTask.
                TokenRequest tokenRequest = new TokenRequest(configuration, clientId, null, grantType,
                        redirectUri, scopeStr, authorizationCode, null,
                        codeChallenge,
                        Collections.unmodifiableMap(additionalParameters),
                        null);

                // The exchange runs off the UI thread, and its result goes to TokenResultHandler
                // on completion.
                TokenExchangeTask exchangeTask = new TokenExchangeTask(AuthenticateActivity.this,
                        tokenRequest);
                exchangeTask.callback = new TokenResultHandler(AuthenticateActivity.this);
                exchangeTask.execute();

                // Returning true stops the WebView from trying to load the redirect URI itself.
                return true;
            }
            // Other URLs go to the default handling, but with the '#'-to-'?' rewritten string.
            return super.shouldOverrideUrlLoading(view, urlToHandle);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Each SSL error type maps to a message; not-yet-valid shares the invalid-certificate
            // message, and unknown types fall back to the untrusted message.
            int messageId;
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    messageId = R.string.error_ssl_invalid;

                    break;
                case SslError.SSL_DATE_INVALID:
                    messageId = R.string.error_ssl_date_invalid;

                    break;
                case SslError.SSL_EXPIRED:
                    messageId = R.string.error_ssl_expired;

                    break;
                case SslError.SSL_IDMISMATCH:
                    messageId = R.string.error_ssl_idmismatch;

                    break;
                case SslError.SSL_INVALID:
                    messageId = R.string.error_ssl_invalid;

                    break;
                case SslError.SSL_UNTRUSTED:
                    messageId = R.string.error_ssl_untrusted;

                    break;
                default:
                    messageId = R.string.error_ssl_untrusted;

            }
            // The load is always cancelled and the error is reported.
            handler.cancel();
            finishWithError(getString(messageId));
        }
    };

    /**
     * Inner class so it can read the enclosing activity's clientSecret. doInBackground posts the
     * form-encoded request and returns a TokenResponse, or null on any failure. onPostExecute then
     * routes that value to the callback, which must be set before execute.
     */
    public class TokenExchangeTask extends AsyncTask<Void, Void, Object> {

        public Context context;
        public TokenRequest request;
        public ResultCallback<TokenResponse> callback;

        public TokenExchangeTask(Context context, TokenRequest request) {
            this.context = context;
            this.request = request;
        }

        /**
         * Adds the JSON Accept header only if the connection has no Accept value yet, so a value
         * set earlier is kept.
         */
        public final void setDefaultAcceptHeader(URLConnection conn) {
            String acceptHeader = conn.getRequestProperty("Accept");
            if (TextUtils.isEmpty(acceptHeader)) {
                conn.setRequestProperty("Accept", "application/json");
            }
        }

        @Override
        public Object doInBackground(Void... voids) {
            InputStream is = null;
            try {
                HttpURLConnection conn = ConnectionBuilder.INSTANCE.openConnection(request.configuration.tokenEndpoint);
                conn.setRequestMethod("POST");
                conn.setRequestProperty(
                        "Content-Type",
                        "application/x-www-form-urlencoded");

                setDefaultAcceptHeader(conn);

                conn.setDoOutput(true);
                String clientSecret = AuthenticateActivity.this.clientSecret;
                ServiceLocator.checkNotNull(clientSecret, "clientSecret cannot be null");
                String secretbeast = request.clientId;
                // Client credentials are merged into the request's parameters; putAll overwrites
                // any client_id or client_secret already present.
                Map<String, String> params = request.getRequestParameters();
                String type = request.clientId;
                Map<String, String> addition = new HashMap<>();
                addition.put("client_id", type);
                addition.put("client_secret", clientSecret);
                params.putAll(addition);
                String message = ServiceLocator.formUrlEncode(params);
                conn.setRequestProperty(
                        "Content-Length",
                        String.valueOf(message.length()));


                OutputStreamWriter wr
                        = new OutputStreamWriter(conn.getOutputStream());
                wr.write(message);

                // Ensure that the output is actually sent off to the server
                wr.flush();
                // A non-2xx response is read from the error stream, so an error body can still be
                // parsed as JSON.
                if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 300) {
                    is = conn.getInputStream();
                } else {
                    is = conn.getErrorStream();
                }
                String response = ServiceLocator.readStream(is);
                JSONObject jsonResp = new JSONObject(response);
                // A body with an "error" key falls through to return null, the same result as an
                // I/O or JSON failure.
                if (!jsonResp.has("error")) {
                    TokenResponse.Builder tokenResponseBuilder = new TokenResponse.Builder(request);
                    tokenResponseBuilder.fromJson(jsonResp);

                    return tokenResponseBuilder.build();
                }
            } catch (IOException ex) {
                AuthLogger.getInstance().log(Log.DEBUG, ex, "Failed to complete exchange request");
            } catch (JSONException ex) {
                AuthLogger.getInstance().log(Log.DEBUG, ex, "Failed to complete exchange request");
            } finally {
                // The stream is closed on every path, and a failure to close is ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object r) {
            // With no callback the result is dropped; a null result is reported as a failure with
            // the generic exchange message and no exception.
            if (callback != null) {
                if (r != null) {
                    callback.onSuccess((TokenResponse) r);
                } else {
                    callback.onFailure(null, context.getString(R.string.network_error_exchange));
                }

            }
        }


    }
}
