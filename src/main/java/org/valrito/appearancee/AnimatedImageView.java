/*
 * Draws the ImageView's image and then, if a PageAnimator is set, covers it with the animator's
 * background colour, its bitmap, its current frame and an optional outline quad. The animator is
 * set up on the first draw that sees it: width copied, then prepare, then start. Its initialized
 * flag keeps this to once per animator instance.
 */
package org.valrito.appearancee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.BaseImageAnimator;
import unnamed.PageAnimator;

public class AnimatedImageView extends ImageView {

    public PageAnimator animator;

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(PageAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only a BaseImageAnimator is supported. Any other PageAnimator causes a
        // ClassCastException in onDraw.
        if (this.animator != null) {

            BaseImageAnimator animator = (BaseImageAnimator) this.animator;

            if (!animator.initialized) {
                animator.initialized = true;
                animator.width = animator.getWidth();
                animator.prepare();
                animator.start();
            }
            // drawColor fills the whole canvas, so the image drawn by super.onDraw is hidden while
            // an animator is attached.
            canvas.drawColor(animator.background);
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            // The target rect takes the animator's own size, not the view's, and the bitmap is
            // scaled to fill it.
            rect.bottom = animator.getHeight();
            rect.right = animator.getWidth();
            Paint paint = new Paint();
            try {

                // The bitmap is drawn until the animation has finished and its bitmap is ready; a
                // recycled bitmap is skipped, and any exception here skips only the bitmap.
                if (!animator.finished || !animator.bitmapReady) {
                    if (!animator.bitmap.isRecycled()) {
                        canvas.drawBitmap(animator.bitmap, null, rect, null);
                    }
                }
            } catch (Exception e) {
            }

            try {
                // Errors from drawFrame are swallowed so the outline step still runs.
                animator.drawFrame(canvas, rect, paint);
            } catch (Exception ignored) {
            }

            // While the animation runs, the four corner points are joined into a closed path drawn
            // with outlinePaint recoloured to the background colour.
            if (animator.outlined && !animator.finished) {
                animator.outlinePaint.setColor(animator.background);
                Path path = new Path();

                path.moveTo(animator.topLeft.x, animator.topLeft.y);
                path.lineTo(animator.topRight.x, animator.topRight.y);
                path.lineTo(animator.bottomRight.x, animator.bottomRight.y);
                path.lineTo(animator.bottomLeft.x, animator.bottomLeft.y);
                path.lineTo(animator.topLeft.x, animator.topLeft.y);
                canvas.drawPath(path, animator.outlinePaint);
            }

        }

    }
}
