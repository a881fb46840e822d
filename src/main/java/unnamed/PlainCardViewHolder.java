package unnamed;

import androidx.cardview.widget.CardView;

/**
 * A series card with the plain item layout.
 */
public class PlainCardViewHolder extends CardViewHolder {
    public PlainCardViewHolder(CardView itemView) {
        super(itemView);
    }
}
