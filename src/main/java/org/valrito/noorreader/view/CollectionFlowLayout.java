/*
 * A titled strip of items that scrolls sideways, with a progress bar and a "more" control. The
 * caller sets viewFactory, and may set itemWidth, margins and layoutDir, before setItems. setItems
 * releases the old holders, then creates and binds one holder per item and tags its view with the
 * holder so clearItems can release it later. In RTL mode items go in reverse order and the scroll
 * view jumps to the right end. All holders are released when the view leaves the window.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;

import unnamed.BaseViewHolder;
import unnamed.ViewFactory;

public class CollectionFlowLayout<V extends BaseViewHolder<D>, D> extends LinearLayout {

    /**
     * toString gives the lowercase strings "rtl" and "ltr" rather than the constant names.
     */
    public enum LayoutDir {
        RTL("rtl"), LTR("ltr");

        private String value;

        LayoutDir(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public ProgressBar progressBar;
    public LinearLayout itemContainer;
    public HorizontalScrollView scrollView;
    public TextView titleView;

    /**
     * Zero or less makes items wrap their content; getPreferredItemHeight needs it to be positive.
     */
    public int itemWidth = 0;
    public int horizontalMargin = 0;
    public int verticalMargin = 0;
    public LayoutDir layoutDir = LayoutDir.LTR;

    public ViewFactory<V, D> viewFactory;

    public CollectionFlowLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout.inflate(getContext(), R.layout.view_collection, this);
        progressBar = findViewById(R.id.collection_progress);
        scrollView = findViewById(R.id.collection_scrollview);
        itemContainer = findViewById(R.id.collection_items_container);
        titleView = findViewById(R.id.collection_title);
        // The title is right-aligned only when LayoutUtils reports reversed alignment; otherwise
        // the layout's own gravity stays.
        if (LayoutUtils.isAlignmentReversed()) {
            titleView.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Measures a throwaway holder for position 0 in a detached layout with the same item params.
     * measure(0, 0) passes UNSPECIFIED specs, so the result is the item's natural height at
     * itemWidth. The holder is released because it is never shown.
     */
    private int getPreferredItemHeight() {
        if (itemWidth <= 0) {
            throw new IllegalStateException("item width required!");
        }

        if (viewFactory == null) {
            throw new IllegalStateException("view factory required!");
        }

        LinearLayout layout = new LinearLayout(getContext());

        V viewHolder = viewFactory.createViewHolder(getContext(), layout, 0);
        LinearLayout.LayoutParams params = buildItemLayoutParams();

        layout.addView(viewHolder.itemView, params);
        layout.measure(0, 0);
        viewHolder.release();
        return layout.getMeasuredHeight();
    }

    public void clearItems() {
        if (itemContainer != null) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View itemView = itemContainer.getChildAt(i);
                // Every child must have been added by setItems; a child without the tag gives a
                // null holder and a NullPointerException.
                V viewHolder = (V) itemView.getTag(R.id.view_holder_id);
                viewHolder.release();
            }
            itemContainer.removeAllViews();
        }
    }

    public final LinearLayout.LayoutParams buildItemLayoutParams() {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                                              ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        return params;
    }

    public void setItems(List<D> items) {
        // Old items are cleared before the factory check, so they are gone even when this then
        // throws. A null list throws, and an empty list leaves the strip empty.
        clearItems();

        if (viewFactory == null) {
            throw new IllegalStateException("view factory needed!");
        }

        for (int i = 0; i < items.size(); i++) {
            V v = viewFactory.createViewHolder(getContext(), itemContainer, i);
            v.bind(items.get(i));
            v.itemView.setTag(R.id.view_holder_id, v);
            LinearLayout.LayoutParams params = buildItemLayoutParams();

            if (layoutDir == LayoutDir.RTL) {
                // Inserting at 0 reverses the order: A, B, C are shown as C, B, A, so the first
                // item ends up rightmost.
                itemContainer.addView(v.itemView, 0, params);
            } else {
                itemContainer.addView(v.itemView, params);
            }
        }

        if (layoutDir == LayoutDir.RTL) {
            // Posting defers the scroll until the new children have been laid out; before that
            // there is no width to scroll.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    /**
     * Throws IllegalStateException through getPreferredItemHeight when itemWidth or viewFactory is
     * missing.
     */
    public void updateItemHeight() {
        itemContainer.getLayoutParams().height = getPreferredItemHeight();
        itemContainer.requestLayout();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearItems();
    }

    public void setOnMoreClickListener(OnClickListener listener) {
        findViewById(R.id.collection_more).setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
