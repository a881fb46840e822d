/*
 * On a click, shows the loading state, asks the account for a user-info sync and reloads the
 * activity's account info, in that order.
 */
package unnamed;

import android.view.View;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.app.ProfileActivity;

/**
 * Loads the profile screen again after a failure, and asks for fresh user info.
 */
public class ProfileRetryListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public ProfileRetryListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadingMaster.showLoading();
        INoorAccount.getInstance().syncUserInfo(null);
        activity.loadAccountInfo();
    }
}
