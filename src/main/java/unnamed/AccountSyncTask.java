/*
 * Runs both steps in order on the background thread, user info first; the task's result is the
 * owner sync's result.
 */
package unnamed;

import org.valrito.account.INoorAccount;

/**
 * Brings the signed-in account up to date: its user info and the book series it owns.
 */
public class AccountSyncTask extends BackgroundTask<Void, Void, Boolean> {

    @Override
    public Boolean doInBackground(Void... params) {
        try {
            INoorAccount.getInstance().syncUserInfo(null);
            return SeriesOwnerSync.syncOwners();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
