/*
 * A horizontal scroller that wraps one LinearLayout of TextViews. The setters for padding, text
 * size and typeface only store values, which take effect on the next setPath, since it rebuilds
 * every item. setDirection flips the layout direction. That direction both reverses the order of
 * the items and decides which end setPath scrolls to.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.valrito.widget.Direction;

/**
 * Shows the path from the root of a tree to the current node, one title per item.
 */
public class AddressBar extends HorizontalScrollView {
    public final LinearLayout itemsLayout;
    public int itemHorizontalPadding;
    public float itemTextSize;
    public Typeface typeface;

    public AddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemsLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(itemsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Each entry is a node's title and its number. */
    public void setPath(List<Pair<String, Integer>> path) {
        // Rebuilds from scratch, so each call shows exactly the given path; an empty list leaves
        // the bar blank.
        itemsLayout.removeAllViews();
        for (int i = 0; i < path.size(); i++) {
            TextView item = new TextView(getContext());
            // Every title but the last gets a trailing separator: for A, B, C only C has none.
            item.setText(i < path.size() - 1 ? path.get(i).first + " \u203a" : path.get(i).first);
            item.setSingleLine(true);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(itemHorizontalPadding, 0, itemHorizontalPadding, 0);
            // Zero means the size was never set, so the TextView keeps its default; a set size is
            // in pixels, not sp.
            if (itemTextSize > 0) {
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            }
            if (typeface != null) {
                item.setTypeface(typeface);
            }
            itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // the current node, at the end of the path, is kept in view
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the new items are laid out; in RTL the end of the path
                // is on the left, so it scrolls left, otherwise right.
                fullScroll(getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? FOCUS_LEFT : FOCUS_RIGHT);
            }
        });
    }

    public void setHeight(int height) {
        // Both the scroller and its inner layout get the minimum, so items that fill the height
        // are at least this tall.
        setMinimumHeight(height);
        itemsLayout.setMinimumHeight(height);
    }

    public void setItemHorizontalPadding(int padding) {
        itemHorizontalPadding = padding;
    }

    public void setItemTextSize(float textSize) {
        itemTextSize = textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setDirection(Direction direction) {
        // Any value other than RTL, null included, gives left-to-right.
        setLayoutDirection(direction == Direction.RTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }
}
