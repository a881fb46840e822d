/*
 * Tracks the platform accounts of type ganjhaj.inoor for the app. A single shared instance reads
 * them from AccountManager and keeps an ordered saved list and the current account name in private
 * preferences. Per-account data (user info JSON, visitor id, refresh token, avatar) is stored as
 * AccountManager user data. The constructor migrates version-0 accounts, and loadAccounts then
 * prunes the saved list and calls selectAccount, the one place where the current account, user
 * name and visitor id change and an AccountSwitchedEvent is posted. An accounts-update listener
 * reloads, or logs out when the current account vanishes from the device.
 */
package org.valrito.account;

import static org.valrito.account.INoorService.gson;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.ServerSetting;

import unnamed.AccountPickerListener;
import unnamed.UserInfo;
import unnamed.DialogHelper;
import unnamed.AccountSyncTask;
import unnamed.LogoutTask;
import unnamed.CryptoUtil;
import unnamed.PreferenceMigrator;
import unnamed.ServiceLocator;
import unnamed.AccountPickerDialog;
import unnamed.ResultCallback;
import unnamed.ArrayUtil;
import unnamed.ToastFactory;
import unnamed.LegacyUserInfo;
import unnamed.UserInfoSyncCallback;

public class INoorAccount {

    public static class AccountEntry {
        public Account account;
        public boolean enabled;

        public AccountEntry(Account account, boolean enabled) {
            this.account = account;
            this.enabled = enabled;
        }
    }

    /**
     * Posted on the default EventBus by selectAccount each time the current account changes,
     * including the change to null. The constructor keeps neither argument, so the event itself
     * carries no data.
     */
    public static class AccountSwitchedEvent {
        public AccountSwitchedEvent(Account account, boolean exit) {
        }
    }

    /**
     * Posted when saved accounts that no longer exist on the device have been
     * dropped from the saved accounts list.
     */
    public static class AccountsChangedEvent {

    }

    public static class AccountAddedEvent {
        public AccountAddedEvent(Account account) {
        }
    }

    public static class AccountRemovedEvent {
        public AccountRemovedEvent(Account account) {
        }
    }

    public static INoorAccount instance;

    /**
     * The arguments of the first call win; later calls return the existing instance and ignore
     * theirs. Synchronized, so two threads cannot create two instances.
     */
    public static synchronized INoorAccount createInstance(Context context, String clientId, String clientSecret, String scope, String authTokenType) {
        if (instance == null) {
            instance = new INoorAccount(context, clientId, clientSecret, scope, authTokenType);
        }
        return instance;
    }

    /**
     * Throws until createInstance has run once; callers such as authenticate and selectAccount
     * depend on this order.
     */
    public static synchronized INoorAccount getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call createInstance once before any call to InoorAccount!");
        }
        return instance;
    }

    public String clientId, clientSecret, scope, authTokenType;
    public Context context;
    public SharedPreferences preferences;

    public AccountManager accountManager;
    /**
     * Saved subset of device accounts, kept as JSON under "accounts" in preferences; loadAccounts
     * drops entries missing from the device and selectAccount appends new ones.
     */
    public List<Account> accounts;
    /**
     * Null when nobody is logged in; most getters then return "" or null instead of touching
     * AccountManager.
     */
    public Account currentAccount;

    public String userName = "";

    public INoorAccount(Context context, String clientId, String clientSecret, String scope, String authTokenType) {
        visitorId = "";
        avatarCache = new LinkedHashMap<Account, Bitmap>();
        // If the current account has been removed from the device, a LogoutTask runs instead of a
        // reload; otherwise loadAccounts resyncs the saved list with the device.
        accountsListener = new OnAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(Account[] accounts) {
                if (currentAccount != null && !ArrayUtil.contains(getAccounts(), currentAccount)) {
                    new LogoutTask(INoorAccount.this.context).execute();
                } else {
                    loadAccounts();
                }
            }
        };
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scope = scope;
        this.authTokenType = authTokenType;

        // Mode 0 is Context.MODE_PRIVATE; loadAccounts and selectAccount read this, so it must be
        // set before the listener is registered and before loadAccounts runs.
        preferences = context.getSharedPreferences("inoorPreferences", 0);

        accountManager = AccountManager.get(context);
        // With updateImmediately true, AccountManager also calls the listener once with the
        // current accounts; a null handler means the main thread.
        accountManager.addOnAccountsUpdatedListener(accountsListener, null, true);

        // Migrate accounts stored in the old format (version 0)
        Account[] oldAccounts = getAccounts();
        List<Account> newAccounts = new ArrayList<Account>();
        LegacyUserInfo userInfo;
        UserInfo info;
        // Migrates each account at most once, because "version" is set to 1 afterwards. A missing
        // version counts as 0, and a non-numeric one makes parseInt throw out of the constructor.
        // Accounts with empty "user_data" are left at version 0 and skipped.
        for (Account account : oldAccounts) {
            String accountVersion = accountManager.getUserData(account, "version");
            int version = TextUtils.isEmpty(accountVersion) ? 0 : Integer.parseInt(accountVersion);
            if (version == 0) {
                String encryptedUserInfo = accountManager.getUserData(account, "user_data");
                if (!TextUtils.isEmpty(encryptedUserInfo)) {
                    CryptoUtil myCrypt = CryptoUtil.getInstance();
                    String userInfoJson;
                    // The cipher belongs to the shared CryptoUtil instance, so decryption is
                    // serialized on it. A padding, block-size or charset failure leaves the JSON
                    // empty instead of aborting the migration.
                    synchronized (myCrypt) {
                        try {
                            // The stored string is decoded twice: the first decode yields text
                            // that is decoded again into the ciphertext, and the decrypted bytes
                            // are read as UTF-16LE JSON.
                            byte[] decrypted = myCrypt.cipher.doFinal(CryptoUtil.decode(new String(CryptoUtil.decode(encryptedUserInfo))));
                            userInfoJson = new String(decrypted, "UTF-16LE");
                        } catch (BadPaddingException e) {
                            e.printStackTrace();
                            userInfoJson = "";
                        } catch (IllegalBlockSizeException e) {
                            e.printStackTrace();
                            userInfoJson = "";
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            userInfoJson = "";
                        }
                    }
                    userInfo = gson.fromJson(userInfoJson, LegacyUserInfo.class);
                    String authToken = accountManager.peekAuthToken(account, "org.valrito.noorreader");
                    info = UserInfo.fromLegacy(userInfo);
                    // The old token is invalidated but kept as the visitor id, so isLoggedIn stays
                    // true after migration until invalidateToken clears it.
                    accountManager.invalidateAuthToken("ganjhaj.inoor", authToken);
                    accountManager.setUserData(account, "userInfo", gson.toJson(info));
                    accountManager.setUserData(account, "visitorId", authToken);
                    accountManager.setUserData(account, "version", String.valueOf(1));
                    newAccounts.add(account);
                    // The list is rewritten after every migrated account, so the last one migrated
                    // ends up as the saved current account that loadAccounts then selects.
                    preferences.edit().putString("accounts", gson.toJson(newAccounts)).commit();
                    preferences.edit().putString("currentAccount", account.name).commit();
                }
            }
        }

        // syncUserInfo must follow loadAccounts, because it only acts on currentAccount, which
        // selectAccount sets.
        loadAccounts();
        syncUserInfo(null);
    }

    /**
     * A missing or empty "accounts" value parses to null, which becomes an empty list. The final
     * selectAccount call passes false, so reloading never starts the sync work that a real login
     * does.
     */
    public final void loadAccounts() {

        Type type = new TypeToken<ArrayList<Account>>() {
        }.getType();
        List<Account> savedAccounts = gson.fromJson(preferences.getString("accounts", ""), type);
        if (savedAccounts == null) {
            savedAccounts = new ArrayList<Account>();
        }
        boolean syncNeeded = false;
        Account[] accounts = getAccounts();
        // The loop runs backwards so that remove(i) does not shift indices still to be checked.
        // For example, with saved [A, B, C] and only A and C on the device, B at index 1 is
        // removed and the list becomes [A, C].
        for (int i = savedAccounts.size() - 1; i >= 0; i--) {
            if (!ArrayUtil.contains(accounts, savedAccounts.get(i))) {
                savedAccounts.remove(i);
                syncNeeded = true;
            }
        }
        this.accounts = savedAccounts;

        // Preferences are rewritten and AccountsChangedEvent is posted only when something was
        // actually removed.
        if (syncNeeded) {
            preferences.edit().putString("accounts", gson.toJson(this.accounts)).commit();
            EventBus.getDefault().post(new AccountsChangedEvent());
        }

        // If the saved name no longer matches a device account, selectAccount clears the session
        // and sets currentAccount to null.
        selectAccount(preferences.getString("currentAccount", ""), false);
    }


    public void login(Activity activity) {
        authenticate(activity, currentAccount, null);
    }

    public AccountPickerDialog loginDialog;

    /**
     * Chooses one of three flows. With an explicit account, AccountManager fetches a token for it.
     * With no accounts of this type on the device, getAuthTokenByFeatures starts the add-account
     * flow. Otherwise a picker dialog opens, at most one at a time. The client id, secret and
     * scope travel in the options bundle.
     */
    public void authenticate(Activity activity, Account outQueue, final AuthCallback callback) {
        // A token without a refresh token is invalidated first, so AccountManager has no cached
        // token to hand back and must run the authenticator again.
        if (TextUtils.isEmpty(getRefreshToken()) && !TextUtils.isEmpty(getAuthToken())) {
            invalidateToken();
        }
        AccountManager accountManager = AccountManager.get(activity);
        Bundle args;
        if (outQueue != null) {
            args = new Bundle();
            args.putString("clientId", clientId);
            args.putString("clientSecret", clientSecret);
            args.putString("scope", scope);
            accountManager.getAuthToken(outQueue, authTokenType, args, activity, new AuthTokenCallback(activity) {
                {
                    this.callback = callback;
                }
            }, null);
        } else if (getInstance().getAccounts().length == 0) {
            args = new Bundle();
            args.putString("clientId", clientId);
            args.putString("clientSecret", clientSecret);
            args.putString("scope", scope);
            accountManager.getAuthTokenByFeatures("ganjhaj.inoor", authTokenType, null, activity, args, args, new AuthTokenCallback(activity) {
                {
                    this.callback = callback;
                }
            }, null);
        } else if (loginDialog == null || !loginDialog.isShowing()) {
            loginDialog = new AccountPickerDialog(activity, new AccountPickerListener(this, activity, callback));
            loginDialog.show();
        }
    }

    /**
     * Returns true only when already logged in. Otherwise it may show a confirmation dialog that
     * starts login, but still returns false at once, so callers must check again later. The
     * context is accepted directly or through one ContextWrapper level; anything else gets no
     * dialog.
     */
    public boolean requireLogin(final Context context) {
        if (isLoggedIn()) {
            return true;
        } else {
            final Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() instanceof Activity) {
                activity = (Activity) ((ContextWrapper) context).getBaseContext();
            } else {
                activity = null;
            }
            if (activity != null) {
                DialogHelper.showConfirmDialog(activity, null, R.string.dialog_confirmation, R.string.dialog_login_require_message, R.string.login_text_verb_present, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                            login(activity);
                        }
                    }
                });
            }

            return false;
        }
    }

    public boolean syncUserInfo(final ResultCallback<UserInfo> callback) {
        final Account account = currentAccount;
        // The flag is stored as text: a null or any value other than "true" parses to false, and
        // then no request is made. The return value says whether a request was queued.
        if (account != null && Boolean.parseBoolean(accountManager.getUserData(account, "userInfoHasChanged"))) {
            final String token = accountManager.peekAuthToken(account, authTokenType);
            // Uses the cached token without refreshing; UserInfoSyncCallback handles the reply for
            // the account captured above, even if the current account changes meanwhile.
            INoorService.getApi().getUserInfo(ServiceLocator.toAuthHeader(token)).enqueue(new UserInfoSyncCallback(this, account, callback));
            return true;
        }
        return false;
    }

    /**
     * Linear scan of the device accounts; returns null when there is no match, including for a
     * null name.
     */
    public Account getAccountByName(String name) {
        for (Account account : getAccounts()) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Only peeks at the cache, so it never starts a login; returns "" without a current account
     * and may return null when no token is cached.
     */
    public String getAuthToken() {
        return currentAccount != null ? accountManager.peekAuthToken(currentAccount, authTokenType) : "";
    }

    public Account[] getAccounts() {
        return accountManager.getAccountsByType("ganjhaj.inoor");
    }

    public String getRefreshToken() {
        return currentAccount != null ?
                accountManager.getUserData(currentAccount, "refreshToken_" + authTokenType) : "";
    }

    public UserInfo getCurrentUserInfo() {
        return getUserInfo(currentAccount);
    }

    /**
     * A missing userInfo value parses to null, and any parse exception also yields null, so
     * callers must handle null.
     */
    public UserInfo getUserInfo(Account account) {
        try {
            return account != null ? gson.fromJson(accountManager.getUserData(account, "userInfo"), UserInfo.class) : null;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Cached copy of the current account's "visitorId" user data; an empty value means not logged
     * in, and selectAccount and invalidateToken keep it in step.
     */
    public String visitorId;
    public final HashMap<Account, Bitmap> avatarCache;

    /**
     * Loads lazily from AccountManager only while the cache is empty, so a cleared value is read
     * again on the next call.
     */
    public String getVisitorId() {
        if (TextUtils.isEmpty(visitorId) && currentAccount != null) {
            visitorId = accountManager.getUserData(currentAccount, "visitorId");
        }
        return visitorId;
    }

    /**
     * The stored id is cleared before the token is invalidated; afterwards isLoggedIn returns
     * false until a new visitor id is stored.
     */
    public void invalidateToken() {
        if (currentAccount != null) {
            accountManager.setUserData(currentAccount, "visitorId", null);
        }
        visitorId = "";
        String token = getAuthToken();
        accountManager.invalidateAuthToken("ganjhaj.inoor", token);
    }

    /**
     * Also drops the refresh token, so the next authenticate cannot rely on a silent refresh.
     */
    public void clearSession() {
        invalidateToken();
        if (currentAccount != null) {
            accountManager.setUserData(currentAccount, "refreshToken_" + authTokenType, null);
        }
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getVisitorId());
    }


    public OnAccountsUpdateListener accountsListener;


    public interface AuthCallback extends ResultCallback<Bundle> {
    }


    /**
     * Receives the AccountManager result for authenticate. An error message is reported to the
     * callback and shown as a toast. Otherwise a returned account of this type is either selected
     * directly or, if another account is current, the user is asked first.
     */
    public class AuthTokenCallback implements AccountManagerCallback<Bundle> {
        public Activity activity;
        public AuthCallback callback;

        public AuthTokenCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Bundle bundle;
            try {
                bundle = future.getResult();
                // The error path returns early, so onSuccess is never called for it.
                if (bundle.containsKey(AccountManager.KEY_ERROR_MESSAGE)) {
                    String error = bundle.getString(AccountManager.KEY_ERROR_MESSAGE);
                    if (callback != null) {
                        callback.onFailure(null, error);
                    }
                    ToastFactory.getInstance().create(activity, error).show();
                    return;
                }

                String newAccountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                String accountType = bundle.getString(AccountManager.KEY_ACCOUNT_TYPE);
                if ("ganjhaj.inoor".equals(accountType)) {
                    Account newAccount = getAccountByName(newAccountName);

                    // A switch dialog is shown only when a different account is already current;
                    // with no current account, or the same one, the name is selected directly with
                    // the full sync.
                    if (currentAccount != null && !currentAccount.equals(newAccount)) {
                        AccountChoiceListener choiceListener = new AccountChoiceListener(this, newAccountName, newAccount);
                        DialogHelper.showChoiceDialog(activity, null, activity.getString(R.string.dialog_account_switch, newAccountName),
                                choiceListener,
                                choiceListener);
                    } else {
                        selectAccount(newAccountName, true);
                    }
                }
                // onSuccess runs right after the dialog is shown, before the user answers it.
                if (callback != null) {
                    callback.onSuccess(bundle);
                }


            } catch (OperationCanceledException e) {
                // Cancellation and every other failure both report an empty reason string; only
                // the throwable tells them apart.
                if (callback != null) {
                    callback.onFailure(e, "");
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailure(e, "");
                }
            }

        }

    }

    /**
     * Answers the switch dialog. Positive logs out the current account and selects the new one
     * once logout succeeds. Negative deletes the newly obtained account from the device, which
     * triggers the accounts listener and a reload.
     */
    public class AccountChoiceListener implements DialogInterface.OnClickListener {
        public final AuthTokenCallback authTokenCallback;
        public final String selectedName;
        public final Account selectedAccount;


        public AccountChoiceListener(AuthTokenCallback authTokenCallback, String selectedName, Account selectedAccount) {
            this.authTokenCallback = authTokenCallback;
            this.selectedName = selectedName;
            this.selectedAccount = selectedAccount;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    LogoutTask task = new LogoutTask(authTokenCallback.activity);
                    task.callback = new AccountCallback(this);
                    task.execute();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    accountManager.removeAccount(selectedAccount, null, null);
                    break;
            }
        }
    }

    /**
     * Runs after the logout started by AccountChoiceListener. The switch happens only on success;
     * a failure only shows a toast, and the previous state stays as LogoutTask left it.
     */
    public class AccountCallback implements ResultCallback<Void> {
        public final AccountChoiceListener choiceListener;

        public AccountCallback(AccountChoiceListener choiceListener) {
            this.choiceListener = choiceListener;
        }

        @Override
        public void onSuccess(Void result) {
            selectAccount(choiceListener.selectedName, true);
        }

        @Override
        public void onFailure(Throwable t, String reason) {
            ToastFactory.getInstance().create(choiceListener.authTokenCallback.activity, reason).show();
        }
    }

    /**
     * Builds the account-portal URL for one page and opens it in WebViewActivity. For EditProfile
     * with the account named "user1", the query carries actiontype=EditProfile, the client id,
     * language=fa and acr_values with username:user1; acr_values is left out when nobody is logged
     * in.
     */
    public void openAccountPage(Activity activity, InoorPage page) {
        Uri uri;
        Uri.Builder builder = Uri.parse("https://accounts.portal.example").buildUpon()
                .path("account/actionbyclient")
                .appendQueryParameter("actiontype", page.name())
                .appendQueryParameter("ClientId", clientId)
                .appendQueryParameter("language", "fa");
        Account account = currentAccount;
        if (account != null) {
            builder.appendQueryParameter("acr_values", "username:" + account.name);
        }
        uri = builder.build();
        activity.startActivity(new Intent(activity, WebViewActivity.class)
                .putExtra("hide_toolbar", true)
                .putExtra("url", uri.toString()));
    }

    /**
     * The serialized names equal the constant names, so Gson output and name() produce the same
     * text.
     */
    public static enum InoorPage {
        @SerializedName("Register")
        Register,
        @SerializedName("EditProfile")
        EditProfile,
        @SerializedName("ForgotPassword")
        ForgotPassword,
        @SerializedName("ChangePassword")
        ChangePassword,
        @SerializedName("DiscountCode")
        DiscountCode,
        @SerializedName("Factor")
        Factor
    }

    /**
     * Returns the account now current, or null when the name is unknown. An unknown name with a
     * current account logs out locally: the session is cleared, the stored name is removed, and an
     * event with null is posted. An unknown name with no current account changes nothing.
     */
    public Account selectAccount(String accountName, boolean syncAfterInit) {
        Account newAccount = getAccountByName(accountName);

        if (newAccount != null) {
            // Persisted at once so the saved list survives a restart even when the account was
            // already current.
            if (!accounts.contains(newAccount)) {
                accounts.add(newAccount);
                preferences.edit().putString("accounts", gson.toJson(accounts)).commit();
            }
            // Selecting the account that is already current is a no-op apart from the list update
            // above, so no event is posted and no sync starts.
            if (!newAccount.equals(currentAccount)) {
                preferences.edit().putString("currentAccount", newAccount.name).commit();
                currentAccount = newAccount;
                userName = getCurrentUserInfo().getUserName();
                visitorId = accountManager.getUserData(currentAccount, "visitorId");
                EventBus.getDefault().post(new AccountSwitchedEvent(currentAccount, syncAfterInit));
                // Only an interactive login or switch passes true; loadAccounts passes false, so
                // startup does not repeat this work.
                if (syncAfterInit) {
                    new AccountSyncTask().execute(new Void[0]);
                    ReaderApp.startSubscriptionCheck();
                    // Register the current account for automatic and periodic content sync
                    Account syncableAccount = getInstance().currentAccount;
                    if (syncableAccount != null) {
                        ContentResolver.setIsSyncable(syncableAccount, "ir.hajreader.sync.provider", 1);
                    }
                    Account autoSyncAccount = getInstance().currentAccount;
                    if (autoSyncAccount != null) {
                        ContentResolver.setSyncAutomatically(autoSyncAccount, "ir.hajreader.sync.provider", true);
                    }
                    Account periodicSyncAccount = getInstance().currentAccount;
                    if (periodicSyncAccount != null) {
                        Bundle extras = new Bundle();
                        extras.putInt("sync_content", 119);
                        // The poll frequency is in seconds, so 172800 runs the sync provider about
                        // every 48 hours with the given extras.
                        ContentResolver.addPeriodicSync(periodicSyncAccount, "ir.hajreader.sync.provider", extras, 172800L);
                    }
                    PreferenceMigrator.start();
                }
            }
            return currentAccount;
        } else if (currentAccount != null) {
            clearSession();
            preferences.edit().remove("currentAccount").commit();
            currentAccount = null;
            userName = "";
            visitorId = "";
            EventBus.getDefault().post(new AccountSwitchedEvent(currentAccount, syncAfterInit));
        }

        return null;
    }

    /**
     * Fetches the avatar into a bitmap and saves it into the account's user data. The memory cache
     * is skipped, so each call decodes again from disk or network. The user info must exist,
     * because its avatar path is read directly.
     */
    public final void loadAvatar(final Account account) {
        final UserInfo userInfo = getUserInfo(account);
        String url = ServerSetting.resolve("http://cdn.portal.example/" + userInfo.getAvatarPath());
        RequestManager requestManager = Glide.with(context);
        RequestBuilder<Bitmap> request = requestManager.asBitmap();
        request = request.load(url);
        request = request.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        final CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap result, Transition<? super Bitmap> transition) {
                saveAvatar(result);
            }

            private void saveAvatar(Bitmap bitmap) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 does not change the output; the bytes
                // are stored as a JSON number array under "userAvatar".
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                accountManager.setUserData(account, "userAvatar", gson.toJson(byteArray));
                // Dropping the cached bitmap makes the next reader see the newly saved avatar.
                avatarCache.remove(account);
                EventBus.getDefault().post(new AccountRemovedEvent(account));
            }
        };
        request.into(target);
    }
}
