/*
 * Builds a popup menu from an Android Menu. populate clears the container and passes each MenuItem
 * to addItem, which inflates one QuickActionItemView per item into LinearLayout rows inside a
 * scrolling container. addItem keeps currentRow and itemCount across calls. It closes a row when
 * the per-row count is reached, except in horizontal lists, or when one more item of the average
 * width would overflow the screen. showAnchored places the popup beside an anchor view, and a tap
 * on any item reports the tapped view's id to actionListener and dismisses the popup.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.valrito.noorreader.R;

import unnamed.OnActionItemClickListener;
import unnamed.PopupWindowBase;

public class QuickActionView extends PopupWindowBase implements View.OnClickListener{

    /**
     * Item layout chosen in addItem; GRID, the default in viewType, uses the horizontal item
     * layout but never applies gravity.
     */
    public static enum ViewType {
        HORIZONTAL_LIST,
        VERTICAL_LIST,
        GRID
    }

    public enum LayoutOrder {

        HORIZONTAL,
        VERTICAL;

        /**
         * Maps HORIZONTAL to HORIZONTAL_LIST; every other constant, VERTICAL included, falls
         * through to VERTICAL_LIST.
         */
        public ViewType getViewType()
        {
            if(this == HORIZONTAL)
                return ViewType.HORIZONTAL_LIST;
            else if(this == VERTICAL)
                return ViewType.VERTICAL_LIST;
            return ViewType.VERTICAL_LIST;
        }
    }

    public OnActionItemClickListener actionListener;
    public LayoutInflater inflater;
    public ViewGroup container;
    public ViewGroup currentRow;
    /**
     * Zero or below turns off the count limit, so only the screen-width check starts new rows;
     * addItem sets it back to -1 after its first width overflow.
     */
    public int maxPerRow = -1;    // Default. Dynamic.
    /**
     * Counts every item added since construction; populate clears the rows but leaves this count
     * as it is, and the per-row modulo check in addItem reads it.
     */
    public int itemCount;

    public int gravity;
    public ViewType viewType = ViewType.GRID;

    public ScrollView scrollView;

    public QuickActionView(Context context, int maxPerRow, int gravity) {
        super(context);
        this.maxPerRow = maxPerRow;
        this.gravity = gravity;
        inflater = LayoutInflater.from(this.context);
        setContentView(((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.qatube_view, null));
        container = (ViewGroup) getContentView().findViewById(R.id.container);
        scrollView = (ScrollView) getContentView().findViewById(R.id.qatube_view_scroll_view);
        itemCount = 0;
    }

    /**
     * Returns at once for a null item. With maxPerRow 3, itemCount values 0, 3 and 6 clear
     * currentRow, so items 0 to 2 share one row and items 3 to 5 the next.
     */
    public void addItem(MenuItem item)
    {
        if (item == null)
            return;
        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // Null row OR end of row?
        // Determine whether max_per_row has been met.
        if (viewType != ViewType.HORIZONTAL_LIST) {
            // Not horizontal list.
            if (maxPerRow > 0 && itemCount % maxPerRow == 0)
                currentRow = null;
        }

        // currentRow is null on the first call after populate, at a count boundary, or after the
        // previous item overflowed the width; each new row is a weighted wrap-content LinearLayout
        // appended to the container.
        if (currentRow == null) {
            currentRow = new LinearLayout(context);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.weight = 1;
            currentRow.setLayoutParams(rowParams);
            container.addView(currentRow);
        }

        final ViewGroup row = currentRow;

        QuickActionItemView newChild = null;
        // Inflating with attachToRoot false takes layout params from the row but leaves adding to
        // currentRow.addView below; only the two list layouts apply a non-zero gravity.
        switch (viewType) {
            case HORIZONTAL_LIST:
                newChild = (QuickActionItemView) inflater.inflate(R.layout.qatube_view_item_horizontal, row, false);
                if (gravity != 0)
                    newChild.setGravity(gravity);
                break;
            case VERTICAL_LIST:
                newChild = (QuickActionItemView) inflater.inflate(R.layout.qatube_view_item_vertical, row, false);
                if (gravity != 0)
                    newChild.setGravity(gravity);
                break;
            case GRID:
                newChild = (QuickActionItemView) inflater.inflate(R.layout.qatube_view_item_horizontal, row, false);
                break;
        }

        newChild.setItem(item);
        newChild.setTag(item.getItemId());
        newChild.setOnClickListener(this);

        // The checked state is copied only when the item is checked.
        if(item.isChecked())
            newChild.setChecked(true);

        currentRow.addView(newChild);
        // Verify that the row still fits within the screen, including the container's padding.
        currentRow.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int rowMarginPadding = container.getPaddingLeft() + container.getPaddingRight();
        final int rowLengthTally = rowMarginPadding + currentRow.getMeasuredWidth();
        // The average item width includes a share of the padding. With 32 px of padding, a 600 px
        // row of 3 items gives a tally of 632, itemWidth 210 and newItemLength 842. On an 800 px
        // screen that exceeds the width, so the next item starts a new row.
        final int itemWidth = rowLengthTally / currentRow.getChildCount();
        final int newItemLength = itemWidth + rowLengthTally;
        if (newItemLength > screenWidth) {
            // Drop the per-row limit and signal a new row.
            maxPerRow = -1;
            currentRow = null;
        }
        itemCount++;
    }

    /**
     * Rebuilds the menu and returns this for chaining; an exception from any addItem ends the loop
     * and keeps the rows built so far.
     */
    public QuickActionView populate(Menu menu) {
        container.removeAllViews();
        currentRow = null;
        try {

            for (int i = 0; i < menu.size(); i++)
                addItem(menu.getItem(i));

        } catch (Exception ignored) {
            // Ignore failures while adding items.
        }
        return this;
    }

    /**
     * Centers the popup on the anchor horizontally. Vertically it uses whichever side has more
     * room, and below wins a tie. When the popup does not fit on that side, the scroll view's
     * height is capped.
     */
    public void showAnchored(View anchorView) {
        int[] viewRect = new int[2];
        anchorView.getLocationOnScreen(viewRect);
        Rect anchorRect = new Rect(0, 0, anchorView.getWidth(), anchorView.getHeight());
        anchorRect.offset(viewRect[0], viewRect[1]);

        int xPos = 0, yPos = 0;
        boolean showAbove = false;
        int popUpWidth = getPopupWidth();
        int popUpHeight = getPopupHeight();

        int pageWidth = windowManager.getDefaultDisplay().getWidth();
        int pageHeight = windowManager.getDefaultDisplay().getHeight();

        // On an 800 px screen with a 300 px popup, an anchor center of 700 gives xPos 550, which
        // overruns by 50 and becomes 500; a center of 100 gives -50, clamped to 0.
        xPos = anchorRect.centerX() - popUpWidth / 2;
        if (xPos >= 0) {
            int rightMargin = xPos + popUpWidth - pageWidth;
            if (rightMargin > 0) xPos -= rightMargin;
        } else {
            xPos = 0;
        }

        int topSpace = anchorRect.top;
        int bottomSpace = pageHeight - anchorRect.bottom;
        if (topSpace > bottomSpace) showAbove = true;
        ViewGroup.LayoutParams scvParams = scrollView.getLayoutParams();
        // Above the anchor, a popup taller than the space is pinned 15 px from the top and the
        // scroll view height becomes topSpace minus the anchor height. Below it, yPos is the
        // anchor bottom and the height is cut to bottomSpace only when the popup overruns it.
        if (showAbove) {
            yPos = topSpace - popUpHeight;
            if (yPos <= 0){
                yPos = 15;
                scvParams.height = topSpace - anchorView.getHeight();
            }
        } else {
            yPos = anchorRect.bottom;
            if (bottomSpace - popUpHeight < 0)
                scvParams.height = bottomSpace;
        }

        super.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
    }


    @Override
    public void onClick(View v) {
        // The popup is dismissed on every tap, whether or not a listener is set.
        if (actionListener != null)
            actionListener.onItemClick(v.getId());
        dismiss();
    }
}
