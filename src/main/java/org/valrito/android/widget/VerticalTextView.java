/*
 * Draws a TextView's text turned a quarter turn, so it reads top to bottom, or bottom to top when
 * the XML gravity is bottom. onMeasure measures with swapped specs and swaps the result, and
 * onDraw rotates the canvas to match.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    public final boolean rotated;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Bottom gravity turns the text the other way and is drawn from the top
        boolean allowRotate = true;
        final int gravity = getGravity();
        if (Gravity.isVertical(gravity)
                && (gravity & Gravity.VERTICAL_GRAVITY_MASK)
                == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                    | Gravity.TOP);
            allowRotate = false;
        }

        // true turns the canvas 90° clockwise; false, set only for bottom gravity, turns it 90°
        // counterclockwise.
        rotated = allowRotate;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        canvas.save();

        // Before the rotation the origin moves to the right edge for clockwise and to the bottom
        // edge for counterclockwise, so the rotated layout falls inside the view.
        if (rotated) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the specs swapped, an offer of 100 wide by 400 tall lays text out against 400 by
        // 100, and a measured 400 by 50 is stored as 50 wide by 400 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
