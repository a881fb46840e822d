/*
 * Implements the platform account authenticator. getAuthToken returns the cached access token when
 * there is one. Otherwise it renews the token with the refresh token stored under "refreshToken_"
 * plus the token type. Only when neither works does it return an intent for AuthenticateActivity.
 * addAccount and updateCredentials always send the user to that screen. saveSession is the shared
 * path that stores tokens and then fetches the store's visitorId, so every login or renewal also
 * calls the store.
 */
package unnamed;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import org.valrito.account.AuthenticateActivity;
import org.valrito.account.INoorService;
import org.valrito.noorreader.store.StoreService;

import retrofit2.Response;

/**
 * The authenticator of the app's accounts (type "ganjhaj.inoor"). New accounts and sessions that
 * can't be renewed go through the login screen; an expired access token is renewed with the
 * account's refresh token. The options of a request carry clientId, clientSecret and scope.
 */
public class INoorAuthenticator extends AbstractAccountAuthenticator {
    public final Context context;

    public INoorAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stores the tokens of a login or renewal with the account, and the store's person token that
     * marks the account as signed in ("visitorId").
     */
    public static void saveSession(Context context, Account account, String authTokenType, TokenResponse tokens) {
        AccountManager accountManager = AccountManager.get(context);
        // The token goes into the account manager's cache, which peekAuthToken in getAuthToken
        // reads back.
        accountManager.setAuthToken(account, authTokenType, tokens.accessToken);
        // A response without a refresh token keeps the refresh token stored earlier.
        if (!TextUtils.isEmpty(tokens.refreshToken)) {
            accountManager.setUserData(account, "refreshToken_" + authTokenType, tokens.refreshToken);
        }
        saveVisitorId(accountManager, account);
    }

    /** Asks the store for the account's person token and keeps it as the account's "visitorId". */
    public static void saveVisitorId(AccountManager accountManager, Account account) {
        // The store call runs synchronously. An empty result leaves any earlier visitorId in
        // place.
        String visitorId = StoreService.getInstance().fetchPersonToken(account.name).getData();
        if (!TextUtils.isEmpty(visitorId)) {
            accountManager.setUserData(account, "visitorId", visitorId);
        }
    }

    /** A result that makes the account manager open the login screen. */
    public final Bundle loginIntent(AccountAuthenticatorResponse response, String authTokenType,
                                    Bundle options, String accountName) {
        // The response extra lets the login screen hand its result back to the waiting caller.
        // accountName is null for a new account.
        Intent intent = new Intent(context, AuthenticateActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                .putExtra("authType", authTokenType)
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        // The client credentials and scope are passed on so the login screen can request tokens
        // with them. Without options, these extras are absent.
        if (options != null) {
            intent.putExtra("clientId", options.getString("clientId"))
                    .putExtra("clientSecret", options.getString("clientSecret"))
                    .putExtra("scope", options.getString("scope"));
        }
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return loginIntent(response, authTokenType, options, null);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        AccountManager accountManager = AccountManager.get(context);
        // peekAuthToken reads only the cache. After the token has been invalidated it is empty,
        // and the code renews it.
        String token = accountManager.peekAuthToken(account, authTokenType);
        if (!TextUtils.isEmpty(token)) {
            // A cached token whose visitorId was never fetched gets one now, before the token is
            // returned.
            if (TextUtils.isEmpty(accountManager.getUserData(account, "visitorId"))) {
                saveVisitorId(accountManager, account);
            }
        } else {
            String refreshToken = accountManager.getUserData(account, "refreshToken_" + authTokenType);
            // Renewal needs both a stored refresh token and options carrying the client
            // credentials. Without either, the flow falls through to login.
            if (!TextUtils.isEmpty(refreshToken) && options != null) {
                try {
                    // Uses the OAuth 2 "refresh_token" grant, and execute blocks until the
                    // response arrives.
                    Response<TokenResponse> renewed = INoorService.getApi().requestToken(options.getString("clientId"),
                            options.getString("clientSecret"), refreshToken, "refresh_token").execute();
                    // A rejected renewal leaves token empty, which leads to the login screen
                    // rather than an error.
                    if (renewed.isSuccessful() && renewed.body() != null) {
                        saveSession(context, account, authTokenType, renewed.body());
                        token = renewed.body().accessToken;
                    }
                } catch (IOException e) {
                    // A network failure is reported as NetworkErrorException, so the caller sees a
                    // network error instead of a login prompt.
                    throw new NetworkErrorException(e);
                }
            }
        }
        if (TextUtils.isEmpty(token)) {
            // Passing the account name lets the login screen fill it in for the user.
            return loginIntent(response, authTokenType, options, account.name);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return loginIntent(response, authTokenType, options, account.name);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Only a null or empty feature list counts as supported; any requested feature gives
        // false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }
}
