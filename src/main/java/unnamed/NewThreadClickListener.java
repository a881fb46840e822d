/*
 * On each tap, the account singleton's requireLogin decides: the new-thread activity starts only
 * when it returns true, and otherwise this listener does nothing further.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.support.ui.NewThreadActivity;
import org.valrito.noorreader.support.ui.SupportActivity;

/**
 * Opens the new-ticket screen, once the user is signed in.
 */
public class NewThreadClickListener implements View.OnClickListener {
    public final SupportActivity activity;

    public NewThreadClickListener(SupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (INoorAccount.getInstance().requireLogin(activity)) {
            activity.startActivity(new Intent(activity, NewThreadActivity.class));
        }
    }
}
