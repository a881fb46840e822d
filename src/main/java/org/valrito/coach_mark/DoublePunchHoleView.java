/*
 * Draws a full-size overlay with two circular transparent holes and sends a finished tap to one of
 * three listeners: the first hole, the second hole, or anywhere else. The owner must set the
 * public centre, radius and hit-rectangle fields before the view draws or is touched. onDraw reads
 * only the circle fields, and onTouchEvent reads only the rectangles.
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

public class DoublePunchHoleView extends RelativeLayout {
    public final Paint paint = new Paint();
    /**
     * Circle centres in this view's own pixel coordinates; onDraw uses them exactly as given.
     */
    public int firstCircleX, firstCircleY, secondCircleX, secondCircleY;
    public float firstRadius, secondRadius;
    public OnClickListener outsideClickListener;
    public OnClickListener firstClickListener;
    public OnClickListener secondClickListener;
    /**
     * Hit areas in the same local coordinates as MotionEvent.getX/getY. They are separate from the
     * circles, so a tap in a rectangle corner outside the drawn circle still counts as a hit.
     */
    public Rect firstRect;
    public Rect secondRect;

    public DoublePunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        // DST_OUT makes each drawn circle erase what is beneath it, so the circles become
        // transparent holes instead of painted discs. The view draws into its own layer, so the
        // erasing stops at its own drawing and does not clear the window to black.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both circles use the erasing paint, and where they overlap the area is simply cleared
        // twice.
        canvas.drawCircle(firstCircleX, firstCircleY, firstRadius, paint);
        canvas.drawCircle(secondCircleX, secondCircleY, secondRadius, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Claiming the down event is what makes the view receive the matching ACTION_UP;
            // returning false here would leave every listener unreachable.
            case MotionEvent.ACTION_DOWN:
                return true;

            case MotionEvent.ACTION_UP:
                // The first rectangle wins where the two overlap. A tap inside it with no first
                // listener returns false instead of falling through to the second or outside
                // listener.
                if (firstRect.contains((int) event.getX(), (int) event.getY())) {
                    if (firstClickListener != null) {
                        firstClickListener.onClick(this);
                        return true;
                    }
                } else if (firstRect.contains((int) event.getX(), (int) event.getY()) || secondRect.contains((int) event.getX(), (int) event.getY())) {
                    // Only the second rectangle can match here, because the first was already
                    // tested. A hit with no second listener returns false.
                    if (secondRect.contains((int) event.getX(), (int) event.getY())) {
                        if (secondClickListener != null) {
                            secondClickListener.onClick(this);
                            return true;
                        }
                    }
                } else {
                    // Any tap outside both rectangles ends up here. For example, with rects
                    // (0,0,100,100) and (200,0,300,100), an UP at (150,50) lands here.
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
