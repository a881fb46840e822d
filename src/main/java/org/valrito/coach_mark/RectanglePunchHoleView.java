/*
 * Draws an overlay with one transparent rounded rectangle and uses the same rectangle as the hit
 * area. A finished tap inside goes to clickListener, and a tap anywhere else goes to
 * outsideClickListener. rect must be set before the first draw or touch.
 */
package org.valrito.coach_mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RectanglePunchHoleView extends RelativeLayout {
    public final Paint paint = new Paint();
    public RectF rect;
    /**
     * Used for both the x and y corner radii; 0 gives square corners.
     */
    public float cornerRadius;
    public OnClickListener clickListener;
    public OnClickListener outsideClickListener;


    public RectanglePunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        // DST_OUT makes the drawn shape erase the overlay beneath it instead of painting over it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on down is what delivers the later ACTION_UP.
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // Coordinates are truncated to int before the containment test, so x 99.7 is
                // tested as 99. Hits use the full bounds, so a tap in a rounded-off corner still
                // counts as inside.
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                        return true;
                    }
                } else {
                    if (outsideClickListener != null) {
                        outsideClickListener.onClick(this);
                        return true;
                    }
                }
                return false;
        }
        return false;
    }
}
