/*
 * Drives a whole sign-in without Android's account service or a browser. authenticator() binds the
 * app's authenticator service, and its addAccount reply carries the intent of the login screen.
 * startLogin builds that screen and waits until its web view has loaded the login URL. submitForm
 * fetches that page over HTTP, copies its hidden fields, adds the credentials and posts the form.
 * login takes the redirect URL from the reply, feeds it to the screen's WebViewClient and waits
 * for the screen to finish with RESULT_OK. as() then passes the screen's result extras to the
 * account holder's AuthTokenCallback, wrapped in a future that is already done.
 */
package org.valrito.noorreader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.valrito.account.AuthenticateActivity;
import org.valrito.account.INoorAccount;
import org.valrito.account.INoorAuthenticatorService;

/**
 * Signs a user of the stand-in in through the app's own login: it plays Android's account service
 * (binds the app's authenticator and starts the screen it names) and the browser (fills the login
 * form and hands the redirect to the login screen's WebViewClient).
 */
public final class SignIn {
    private SignIn() {
    }

    /** The login screen that the app's authenticator names for a new account, started. */
    public static AuthenticateActivity startLogin() throws Exception {
        Answer answer = new Answer();
        // answer.result is read right after this call. If the authenticator has not called
        // onResult by then, the next line fails with a NullPointerException.
        authenticator().addAccount(answer, "ganjhaj.inoor", INoorAccount.getInstance().authTokenType, null, options());
        Intent intent = answer.result.getParcelable(AccountManager.KEY_INTENT);
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class, intent).setup().get();
        // submitForm starts from the last loaded URL, so the screen is returned only once that URL
        // is non-null.
        Await.until("the login page", () -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        return activity;
    }

    /** The app's authenticator, bound as Android's account service binds it. */
    public static IAccountAuthenticator authenticator() {
        // The permission is granted before the service is set up, so it is already in place for
        // any check made while binding or in later calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The service is bound with the same action the system uses to find authenticators.
        // asInterface wraps the returned binder so calls go straight to the in-process service.
        return IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(INoorAuthenticatorService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    /** The options that INoorAccount gives the account manager with its requests. */
    public static Bundle options() {
        INoorAccount owner = INoorAccount.getInstance();
        Bundle options = new Bundle();
        options.putString("clientId", owner.clientId);
        options.putString("clientSecret", owner.clientSecret);
        options.putString("scope", owner.scope);
        return options;
    }

    /** The account service's side of a call to the authenticator: keeps its result. */
    public static class Answer extends IAccountAuthenticatorResponse.Stub {
        /**
         * Stays null until onResult runs. Each call uses a fresh Answer, so a value never carries
         * over from an earlier request.
         */
        public Bundle result;

        @Override
        public void onResult(Bundle result) {
            this.result = result;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Any error the authenticator reports becomes a test failure carrying its message.
            throw new AssertionError(message);
        }
    }

    /** Fills the login page that the screen loaded and answers the page the server sends back. */
    private static String submitForm(AuthenticateActivity activity, String user, String password) throws Exception {
        // The loaded URL keeps its query string. The form is later posted to the same URL cut at
        // the first '?', which must be present, or substring(0, -1) throws.
        String page = shadowOf(activity.webView).getLastLoadedUrl();
        StringBuilder form = new StringBuilder();
        // Matches only hidden inputs written with the attributes in the order type, name, value,
        // each in double quotes. Each value is HTML-unescaped, then URL-encoded, so
        // value="a&amp;b" is sent as a%26b.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(read(page, null));
        while (hidden.find()) {
            form.append(hidden.group(1)).append('=').append(URLEncoder.encode(unescape(hidden.group(2)), "UTF-8")).append('&');
        }
        // The trailing '&' of every hidden field joins it to this part. With no hidden fields the
        // form starts straight with username=. The user name and password are appended unencoded.
        form.append("username=").append(user).append("&password=").append(password);
        return read(page.substring(0, page.indexOf('?')), form.toString());
    }

    /** Signs the user in and hands the login's result to the app as the account service does. */
    public static void as(String user, String password) throws Exception {
        AuthenticateActivity activity = login(user, password);
        // The login screen has already finished with its result extras. They reach the callback as
        // the account manager's completed answer.
        INoorAccount.getInstance().new AuthTokenCallback(activity).run(done(shadowOf(activity).getResultIntent().getExtras()));
    }

    /** Runs the login of the user to its end: the account is on the device; the finished screen. */
    public static AuthenticateActivity login(String user, String password) throws Exception {
        AuthenticateActivity activity = startLogin();
        // Takes the first url= value up to the next double quote in the page returned after
        // posting the form.
        Matcher redirect = Pattern.compile("url=([^\"]*)\"").matcher(submitForm(activity, user, password));
        // The result of find() is not checked. If the reply holds no url= value, group(1) throws
        // IllegalStateException.
        redirect.find();
        // No browser follows the redirect, so the URL is handed to the screen's client as though
        // its web view were navigating there.
        activity.webViewClient.shouldOverrideUrlLoading(activity.webView, unescape(redirect.group(1)));
        Await.until("the end of the login", activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        // Any result code other than RESULT_OK fails the test with the error message the screen
        // put in its result.
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("login failed: " + result.getStringExtra(AccountManager.KEY_ERROR_MESSAGE));
        }
        return activity;
    }

    /**
     * With a form, setDoOutput makes HttpURLConnection send a POST with the form as body; without
     * one it sends a GET. An error status makes getInputStream throw. The body is always decoded
     * as UTF-8.
     */
    private static String read(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    private static String unescape(String html) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * The future is done from the start. cancel never cancels, and both getResult forms return the
     * bundle at once, ignoring the timeout.
     */
    private static AccountManagerFuture<Bundle> done(Bundle result) {
        return new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean interrupt) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public Bundle getResult() {
                return result;
            }

            public Bundle getResult(long timeout, TimeUnit unit) {
                return result;
            }
        };
    }
}
