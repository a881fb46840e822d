/*
 * Shows a tooltip popup beside a region of an anchor view. The setters fill the inflated tooltip
 * layout, and showAt measures it. The window has match-parent width and wrap-content height, so
 * showAt places the tooltip horizontally by giving contentLayout a left margin. Vertically it
 * passes an offset to showAsDropDown. When durationMillis differs from Long.MAX_VALUE, showAt
 * schedules dismissRunnable on handler. onDismiss cancels that runnable and forwards to the
 * listener given to setOnDismissListener.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.PersianTextUtils;

public class ToolTipWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    public TextView titleView, secondaryTextView;
    public ImageView arrowUp;
    public ImageView arrowDown;
    public WindowManager windowManager;
    public LinearLayout contentLayout;
    public boolean fullWidth;
    public LinearLayout.LayoutParams layoutParams;
    public int arrowUpWidth;
    public int arrowDownWidth;
    public PopupWindow.OnDismissListener dismissListener;
    /**
     * Long.MAX_VALUE means no auto-dismiss; any other value is the delay in milliseconds, counted
     * from each showAt.
     */
    public long durationMillis;
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that built the
     * window.
     */
    public Handler handler;

    /**
     * Any exception from dismiss is printed instead of propagating out of the handler callback.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public ToolTipWindow(Context cxt){
        super(cxt);
        setBackgroundDrawable(null);
        setContentView(LayoutInflater.from(cxt).inflate(R.layout.tooltip_view, null));
        windowManager = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout = (LinearLayout) getContentView().findViewById(R.id.tooltip_layout);
        titleView = (TextView) getContentView().findViewById(R.id.tooltip_text);
        secondaryTextView = (TextView) getContentView().findViewById(R.id.tooltip_secondary_text);
        arrowUp = (ImageView) getContentView().findViewById(R.id.arrow_up);
        arrowDown = (ImageView) getContentView().findViewById(R.id.tooltip_arrow);
        arrowUp.setVisibility(View.INVISIBLE);
        arrowDown.setVisibility(View.INVISIBLE);
        // Arrow widths are measured once here and kept in the width fields, while both arrows stay
        // invisible.
        arrowUp.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowDown.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowUpWidth = arrowUp.getMeasuredWidth();
        arrowDownWidth = arrowDown.getMeasuredWidth();
        setAnimationStyle(R.style.AnimateTooltip);
        durationMillis = Long.MAX_VALUE;
        handler = new Handler();

        setWidth(layoutParams.width);
        setHeight(layoutParams.height);
        // Registers this window as the real dismiss listener; the overridden setOnDismissListener
        // stores the caller's listener separately, so onDismiss can cancel the pending
        // auto-dismiss before forwarding.
        super.setOnDismissListener(this);
    }

    /**
     * True gives the content the match-parent params and makes showAt skip horizontal placement;
     * false changes no params here.
     */
    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        if(fullWidth)
            contentLayout.setLayoutParams(layoutParams);
    }

    public void setSingleLine(boolean singleLine) {
        titleView.setSingleLine(singleLine);
        if(singleLine)
            titleView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Returns this for chaining.
     */
    public ToolTipWindow setText(String text) {
        titleView.setText(PersianTextUtils.toDisplayText(text, -1));
        return this;
    }

    public ToolTipWindow setTextGravity(int gravity) {
        titleView.setGravity(gravity);
        secondaryTextView.setGravity(gravity);
        return this;
    }

    /**
     * nearRect supplies only the left and right edges; top and bottom are the anchor's on-screen
     * edges inside its vertical padding.
     */
    public void showAt(View anchorView, Rect nearRect){
        int[] viewPos = new int[2];
        anchorView.getLocationOnScreen(viewPos);
        Rect anchorRect = new Rect(
                nearRect.left,
                viewPos[1] + anchorView.getPaddingTop(),
                nearRect.right,
                viewPos[1] + anchorView.getHeight() - anchorView.getPaddingBottom());

        int xPos = 0, yPos = 0;

        int pageWidth = windowManager.getDefaultDisplay().getWidth();
        int pageHeight = windowManager.getDefaultDisplay().getHeight();

        if(!fullWidth){
            contentLayout.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayout.requestLayout();
            contentLayout.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            HorizontalGravity align;

            int contentMeasuredWidth = contentLayout.getMeasuredWidth();
            int anchorCenterX = anchorRect.centerX();
            int space = pageWidth - contentMeasuredWidth;
            int halfContentWidth = contentMeasuredWidth / 2;
            int halfSpace = space / 2;

            // On a 1000 px screen with 400 px content, an anchor centered at 500 has 200 px free
            // on each side, so xPos is 300 and the tooltip centers on it. With the center at 150
            // the first three tests fail and the fourth puts xPos at the anchor's left edge. If no
            // case matches, xPos stays 0.
            if(halfContentWidth <= anchorCenterX && halfContentWidth <= pageWidth - anchorRect.centerX()){
                xPos = anchorCenterX - halfContentWidth;
                align = HorizontalGravity.ANCHOR_CENTER;
            } else if(anchorCenterX < contentMeasuredWidth && pageWidth - anchorRect.centerX() < contentMeasuredWidth){
                xPos = halfSpace;
                align = HorizontalGravity.SCREEN_CENTER;
            } else if(anchorCenterX > contentMeasuredWidth) {
                xPos = anchorRect.right - contentMeasuredWidth;
                align = HorizontalGravity.ANCHOR_LEFT;
            } else if(pageWidth - anchorRect.centerX() > contentMeasuredWidth){
                xPos = anchorRect.left;
                align = HorizontalGravity.ANCHOR_RIGHT;
            }

            // A negative position, such as anchorRect.right minus a wider content width, is
            // clamped to the screen's left edge.
            if(xPos < 0){
                align = HorizontalGravity.SCREEN_CENTER;
                xPos = 0;
            }

            // The popup spans the screen width, so the tooltip moves horizontally through its left
            // margin inside it.
            LinearLayout.LayoutParams contentLayoutParams =(LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.gravity = Gravity.LEFT;
            contentLayoutParams.leftMargin = xPos;

            contentLayout.setLayoutParams(contentLayoutParams);
        }
        int bottomSpace = pageHeight - anchorRect.bottom;
        int topSpace = anchorRect.top ;

        getContentView().measure(layoutParams.width, layoutParams.height);
        getContentView().requestLayout();
        int contentMeasuredHeight = getContentView().getMeasuredHeight();

        int halfContentMeasuredHeight = contentMeasuredHeight / 2;
        int halfPageAvailableHeight = pageHeight / 2;

        VerticalGravity align;

        // Offsets are relative to the anchor view's bottom, as showAsDropDown uses them. With 100
        // px content and a 50 px anchor rect, placing above gives -150, below gives 0 and
        // centering gives -75. Above is tried first, then below, the anchor's center and the
        // screen center; if none fits, yPos stays 0.
        if(topSpace > contentMeasuredHeight) {
            yPos = -(contentMeasuredHeight + anchorRect.height() ) ;
            align = VerticalGravity.ANCHOR_TOP;
        }
        else if(bottomSpace > contentMeasuredHeight) {
            yPos = 0;
            align = VerticalGravity.ANCHOR_BOTTOM;
        }
        else if(halfContentMeasuredHeight <= anchorRect.centerY() && halfContentMeasuredHeight <= pageHeight - anchorRect.centerY()){
            yPos = -(contentMeasuredHeight + anchorRect.height()) / 2;
            align = VerticalGravity.ANCHOR_CENTER;
        }
        else if(anchorRect.top < contentMeasuredHeight && pageHeight - anchorRect.bottom < contentMeasuredHeight) {
            yPos = -anchorRect.bottom + halfPageAvailableHeight;
            align = VerticalGravity.SCREEN_CENTER;
        }

        int arrowX = anchorRect.centerX();

        ArrowType arrowType = ArrowType.NONE;

        arrowUp.setVisibility(View.INVISIBLE);
        arrowDown.setVisibility(View.INVISIBLE);

        // An already showing tooltip is moved with update, which takes no offset, so yPos applies
        // only when the window is first shown.
        if(isShowing())
            update(anchorView, layoutParams.width, layoutParams.height);
        else
            showAsDropDown(anchorView, 0, yPos);

        // Removing pending callbacks first restarts the timer on each showAt instead of stacking
        // dismissals.
        if(durationMillis != Long.MAX_VALUE){
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, durationMillis);
        }
    }

    @Override
    public void onDismiss() {
        handler.removeCallbacks(dismissRunnable);

        if(dismissListener != null)
            dismissListener.onDismiss();
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        this.dismissListener = listener;
    }


    public enum ArrowType {
        ARROW_UP,
        ARROW_DOWN,
        NONE
    }


    public enum VerticalGravity {
        ANCHOR_CENTER, // in center on the anchor view
        ANCHOR_TOP, // above the anchor view
        ANCHOR_BOTTOM, // Below bottom anchor view
        SCREEN_CENTER // No space, so center on the screen
    }

    public enum HorizontalGravity {
        ANCHOR_CENTER, // align center of the anchor
        ANCHOR_LEFT, // right edge aligned with the anchor, extending left
        ANCHOR_RIGHT, // left edge aligned with the anchor, extending right
        SCREEN_CENTER // No space, so center on the screen
    }
}
