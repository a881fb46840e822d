/*
 * Describes one RecyclerView row. Subclasses give its layout and view type, make its holder from a
 * view and bind it. The base keeps selection, enabled state, label, icons and tree depth, and
 * takes colours from the theme. Icon colours default to the text colour, so a subclass that
 * overrides getTextColor recolours its icons too, unless it also overrides the icon methods.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.valrito.noorreader.R;

import java.util.List;

/**
 * A row of a recycler list: its state, name and icons, the colours it is drawn with, and how it
 * makes and binds its view holder.
 */
public abstract class BaseListItem<Item, VH extends RecyclerView.ViewHolder> {
    public boolean selected;
    /**
     * Rows start enabled and unselected.
     */
    public boolean enabled = true;
    /** Whether the selected background fades in and out. */
    public boolean rippleAnimated = true;
    public ParentRule name;
    public BitmapImageHolder icon;
    public BitmapImageHolder selectedIcon;
    public boolean iconTinted;
    /** Depth of the row in the list's tree; 0 is the top. */
    public int level;

    public abstract int getLayoutId();

    public abstract int getType();

    public abstract void bindView(VH holder, List<Object> payloads);

    public abstract RecyclerView.ViewHolder getViewHolder(View v);

    /**
     * Background colour of the selected row.
     */
    public int getRippleColor(Context context) {
        // Reads colorControlHighlight from the context's theme, with list_item_selected passed as
        // the resource to use otherwise.
        return DisplayUtils.getThemeColor(context, androidx.appcompat.R.attr.colorControlHighlight, R.color.list_item_selected);
    }

    public int getTextColor(Context context) {
        return ColorResolver.resolveColor(null, context, R.attr.listItemTextColor, R.color.list_item_text);
    }

    /**
     * Text colours of the row, the second one while it is selected.
     */
    public ColorStateList getTextColorStateList(int color, int selectedColor) {
        return ThemeUtils.createSelectorColorStateList(color, selectedColor);
    }

    public int getIconColor(Context context) {
        // Both icon colours return the text colour, so selected and unselected icons look the same
        // unless overridden.
        return getTextColor(context);
    }

    public int getSelectedIconColor(Context context) {
        return getTextColor(context);
    }
}
