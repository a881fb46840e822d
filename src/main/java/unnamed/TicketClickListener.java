/*
 * Opens the ticket thread screen for one ticket when its row is tapped.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.valrito.noorreader.support.model.TicketThread;
import org.valrito.noorreader.support.ui.TicketTthreadActivity;

public class TicketClickListener implements View.OnClickListener
{
    public final TicketViewHolder owner;
    public final TicketThread thread;

    public TicketClickListener(TicketViewHolder owner, TicketThread thread) {
        this.owner = owner;
        this.thread = thread;
    }

    @Override
    public void onClick(View view)
    {
        // The bundle carries the incident id as "ticket_id", the owner's active flag as read at
        // click time, and the whole thread as a parcelable; the activity starts from the row's
        // context.
        Intent intent = new Intent(owner.itemView.getContext(), TicketTthreadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ticket_id", thread.getIncidentId());

        bundle.putBoolean("active", owner.active);
        bundle.putParcelable("ticket", thread);
        intent.putExtras(bundle);

        owner.itemView.getContext().startActivity(intent);
    }
}
