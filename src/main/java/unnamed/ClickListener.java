/*
 * One listener shared by the update prompt's three buttons: it tells them apart by view id and
 * passes the matching user action to the activity.
 */
package unnamed;

import android.view.View;

import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.applicationupdate.UpdateActivity;
import org.valrito.noorreader.R;

/**
 * The buttons of the update prompt: update, later, and ignore.
 */
public class ClickListener implements View.OnClickListener {
    public final UpdateActivity activity;

    public ClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A view whose id is none of the three does nothing.
        int id = v.getId();
        if (id == R.id.update_action) {
            activity.handleAction(ApplicationUpdate.UserAction.Action.ACCEPT);
        } else if (id == R.id.cancel_action) {
            activity.handleAction(ApplicationUpdate.UserAction.Action.LATER);
        } else if (id == R.id.ignore_action) {
            activity.handleAction(ApplicationUpdate.UserAction.Action.IGNORE);
        }
    }
}
