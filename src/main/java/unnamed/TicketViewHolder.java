/*
 * Fills a two-line row from a ticket thread and stores whether the ticket is active. The click
 * listener gets both this holder and the thread, so it can read active when the row is tapped.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.support.model.TicketThread;

/**
 * A ticket row of TicketsFragment: the title and date of its last message, and its state. active
 * tells whether the ticket can still be closed or cancelled.
 */
public class TicketViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView detailView;
    public boolean active;

    public TicketViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        detailView = itemView.findViewById(android.R.id.text2);
    }

    public void bind(TicketThread thread, boolean active) {
        this.active = active;
        TicketActivity last = thread.getLastActivity();
        titleView.setText(last != null ? last.getTitle() : thread.getIncidentId());
        // A missing last activity or a null creation date both give an empty date, so the detail
        // line never shows "null".
        String date = last != null && last.getCreatedOn() != null ? last.getCreatedOn() : "";
        detailView.setText(thread.isHasNewActivity() ? date + " \u2022 " + itemView.getContext().getString(R.string.ticket_new_activity) : date);
        itemView.setOnClickListener(new TicketClickListener(this, thread));
    }
}
