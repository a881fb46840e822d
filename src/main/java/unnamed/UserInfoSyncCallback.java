/*
 * Retrofit callback that completes a user info request for one account. On a good reply it saves
 * the profile as JSON in the AccountManager user data, marks it unchanged, updates the owner's
 * cached user name when the account is the current one, reloads the avatar and reports success.
 * Every failure goes to the optional ResultCallback and leaves the stored data untouched.
 */
package unnamed;

import android.accounts.Account;

import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores the user info that the account server sent for an account, clears its "changed" flag and
 * reloads its avatar.
 */
public class UserInfoSyncCallback implements Callback<UserInfo> {
    public final INoorAccount owner;
    public final Account account;
    public final ResultCallback<UserInfo> callback;

    public UserInfoSyncCallback(INoorAccount owner, Account account, ResultCallback<UserInfo> callback) {
        this.owner = owner;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
        UserInfo info = response.body();
        // An HTTP error status or an empty body counts as failure. No Throwable exists in this
        // case, so null is passed along with the HTTP status message.
        if (!response.isSuccessful() || info == null) {
            if (callback != null) {
                callback.onFailure(null, response.message());
            }
            return;
        }
        owner.accountManager.setUserData(account, "userInfo", INoorService.gson.toJson(info));
        // The flag is cleared only after the profile itself has been stored.
        owner.accountManager.setUserData(account, "userInfoHasChanged", "false");
        // Only the current account updates the cached name; syncing any other account leaves it
        // alone.
        if (account.equals(owner.currentAccount)) {
            owner.userName = info.getUserName();
        }
        owner.loadAvatar(account);
        if (callback != null) {
            callback.onSuccess(info);
        }
    }

    @Override
    public void onFailure(Call<UserInfo> call, Throwable t) {
        if (callback != null) {
            // Network and conversion failures carry a Throwable, which is passed on together with
            // its message.
            callback.onFailure(t, t.getMessage());
        }
    }
}
