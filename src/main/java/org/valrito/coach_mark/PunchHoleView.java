/*
 * Draws an overlay with one transparent circle and sends a finished tap to clickListener when it
 * lands inside rect, or to outsideClickListener otherwise. The owner sets the circle fields, rect
 * and listeners before the view draws or is touched.
 */
package org.valrito.coach_mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PunchHoleView extends RelativeLayout {
    public final Paint paint = new Paint();
    public int circleX, circleY;
    public float radius;
    public OnClickListener clickListener;
    public OnClickListener outsideClickListener;
    /**
     * Hit area in the view's local coordinates, separate from the drawn circle; it must be set
     * before any ACTION_UP arrives.
     */
    public Rect rect;

    public PunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawCircle(circleX, circleY, radius, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            // Claiming the down event is needed to receive the ACTION_UP that triggers the
            // listeners.
            case MotionEvent.ACTION_DOWN:
                return true;

            case MotionEvent.ACTION_UP:
                // Coordinates are truncated to int. A hit with no clickListener returns false
                // instead of going to the outside listener.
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
