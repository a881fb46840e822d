/*
 * Makes a tap on a notification row run the same action as that row's button.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.valrito.noorreader.app.NotificationActivity;
import org.valrito.noorreader.view.NotificationItemView;

/**
 * A tap on a notification row does what the row's button offers (read, cancel, retry), when the
 * button is enabled.
 */
public class NotificationItemClickListener implements AdapterView.OnItemClickListener {
    public final NotificationActivity activity;

    public NotificationItemClickListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast throws ClassCastException unless every row of the list is a
        // NotificationItemView.
        NotificationItemView item = (NotificationItemView) view;
        // performClick runs the button's own click listener, so the row needs no action of its
        // own; with the button disabled the tap is ignored.
        if (item.actionButton.isEnabled()) {
            item.actionButton.performClick();
        }
    }
}
