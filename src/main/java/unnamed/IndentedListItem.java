/*
 * Binds one row of a nested list, pushing its content in by the item's level and optionally
 * showing a parent label. bindView first stores this item on the row view and copies the selected
 * and enabled state. It then resolves the ripple, text and icon colors from the theme and fills
 * the ItemViewHolder's name, description, icon, label and indent marker. getViewHolder builds that
 * holder, and getLayoutId and getType supply its layout and view type. The parent field decides
 * whether the label and indent marker appear, and textColorizer colors that label.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.valrito.noorreader.R;

import java.util.List;

public abstract class IndentedListItem extends BaseListItem<IndentedListItem, IndentedListItem.ItemViewHolder> {

    public ParentRule parent;
    public TextColorizer textColorizer = new TextColorizer();

    @LayoutRes
    @Override
    public int getLayoutId() {
        return R.layout.indented_list_item;
    }

    @IdRes
    @Override
    public int getType() {
        return R.id.indented_list_item;
    }

    @Override
    public void bindView(@NonNull ItemViewHolder holder, @NonNull List<Object> items) {
        // Tagging the row with this item lets code that holds only the view get back to the item
        // that bound it.
        holder.itemView.setTag(R.id.tag_item, this);
        Context context = holder.itemView.getContext();
        Context c = holder.itemView.getContext();
        // The row id follows this item's hashCode, so two rows share an id only when their items'
        // hash codes collide.
        holder.itemView.setId(hashCode());
        holder.itemView.setSelected(selected);
        holder.itemView.setEnabled(enabled);

        int rippleColorAttr = getRippleColor(c);
        int bookTextColorAttr = getTextColor(c);
        int bookTextColor = ColorResolver.resolveColor(null, c, R.attr.listItemTextColor, R.color.list_item_text);
        ColorStateList bookTextColorStateList = getTextColorStateList(bookTextColorAttr, bookTextColor);
        int iconResAttr = getIconColor(context);
        int iconResAttr2 = getSelectedIconColor(context);

        ThemeUtils.setRippleBackground(c, holder.containerView, rippleColorAttr, rippleAnimated);

        ParentRule.setText(name, holder.nameView);
        // Null is passed for the description, so this item type never supplies description text.
        ParentRule.setTextOrHide(null, holder.descriptionView);

        holder.nameView.setTextColor(bookTextColorStateList);
        // The description gets the same color state list as the name, so both change together with
        // selected and enabled state.
        ColorResolver.applyTextColor(null, holder.descriptionView, bookTextColorStateList);

        BitmapImageHolder iconHolder = icon;
        BitmapImageHolder iconHolder2 = selectedIcon;

        // A resolved drawable means the selected icon is resolved the same way, and both drawables
        // and both color values go to applyDrawable in one call.
        Drawable d = BitmapImageHolder.resolveDrawable(iconHolder, context, iconResAttr, iconTinted, 1);

        if (d != null) {
            ImageHolder.applyDrawable(d, iconResAttr, BitmapImageHolder.resolveDrawable(iconHolder2, context, iconResAttr2, iconTinted, 1), iconResAttr2, iconTinted, holder.iconView);
        } else {
            // no drawable resolved: fall back to the holder's bitmap, or hide the icon
            ImageView iconView = holder.iconView;
            boolean tinted = iconTinted;
            if (iconHolder != null && iconView != null) {
                // This retries resolution with the icon view's own context; if that also yields
                // nothing, the raw bitmap is used, and with no bitmap the view is GONE so it takes
                // no space.
                Drawable iconDrawable = BitmapImageHolder.resolveDrawable(iconHolder, iconView.getContext(), iconResAttr, tinted, 1);
                if (iconDrawable != null) {
                    iconView.setImageDrawable(iconDrawable);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    Bitmap bitmap = iconHolder.bitmap;
                    if (bitmap != null) {
                        iconView.setImageBitmap(bitmap);
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                }
            } else if (iconView != null) {
                // With no icon holder, the icon view is hidden outright.
                iconView.setVisibility(View.GONE);
            }
        }

        View indentLayout = holder.containerView;
        int indentLevel = level;
        int indentSize = indentLayout.getContext().getResources().getDimensionPixelSize(R.dimen.list_item_indent);

        // Relative padding puts the indent on the start side, so it flips in right-to-left
        // layouts; for example, level 2 with a 16px indent gives 32px start and 16px end padding.
        indentLayout.setPaddingRelative(indentLevel * indentSize, 0, indentSize, 0);

        // The label is recolored and the indent marker shown only when setTextOrHide reports the
        // parent label as shown; otherwise the marker is GONE.
        if (ParentRule.setTextOrHide(parent, holder.labelView)) {
            textColorizer.apply(holder.labelView, getTextColorStateList(getTextColor(context), ColorResolver.resolveColor(null, context, R.attr.listItemTextColor, R.color.list_item_text)));
            holder.indentView.setVisibility(View.VISIBLE);
        } else {
            holder.indentView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds lookups for the indent marker and the parent label to the views the base holder already
     * finds.
     */
    public static class ItemViewHolder extends BaseListItemViewHolder {

        public View indentView;
        public TextView labelView;

        public ItemViewHolder(View view) {
            super(view);
            indentView = view.findViewById(R.id.indent);
            labelView = (TextView) view.findViewById(R.id.label);

        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return new ItemViewHolder(v);
    }
}
