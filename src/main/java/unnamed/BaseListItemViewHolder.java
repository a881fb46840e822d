/*
 * Looks up a row's standard child views once, when the holder is made, so binding code reuses them
 * instead of searching the view tree on every bind.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.valrito.noorreader.R;

/**
 * View holder of a {@link BaseListItem} row: the row itself, its icon, name and description.
 */
public class BaseListItemViewHolder extends RecyclerView.ViewHolder {
    public View containerView;
    public ImageView iconView;
    public TextView nameView;
    public TextView descriptionView;

    public BaseListItemViewHolder(View view) {
        super(view);
        containerView = view;
        // findViewById gives null for an id the row's layout lacks, so a layout without an icon,
        // name or description leaves that field null.
        iconView = view.findViewById(R.id.icon);
        nameView = view.findViewById(R.id.name);
        descriptionView = view.findViewById(R.id.description);
    }
}
