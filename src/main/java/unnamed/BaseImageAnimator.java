/*
 * Holds the shared state of a bitmap animation: flags for setup, bitmap readiness, completion and
 * outlining, plus the bitmap, a background colour and the four corners of the outlined shape.
 * Subclasses supply prepare, start and drawFrame.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Base of the animations that AnimatedImageView draws over a bitmap of the page: the view sets it
 * up on its first frame (prepare, then start), draws the bitmap until the animation is done and
 * its own frame on top, and outlines the moving quadrilateral while the animation runs.
 */
public abstract class BaseImageAnimator {
    public boolean initialized;
    public int width;
    public int background = Color.WHITE;
    public Bitmap bitmap;
    public boolean bitmapReady;
    public boolean finished;
    public boolean outlined;
    public Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The corners are declared clockwise from top left, so joining them in that order traces the
     * quadrilateral's edge.
     */
    public PointF topLeft = new PointF();
    public PointF topRight = new PointF();
    public PointF bottomRight = new PointF();
    public PointF bottomLeft = new PointF();

    /** The width of the frame: the bitmap's. */
    public int getWidth() {
        // The size comes from the bitmap and is 0 in both directions before one is set.
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /** Sets up the animation for the frame size, before the first frame. */
    public abstract void prepare();

    public abstract void start();

    /** Draws the current frame into rect. */
    public abstract void drawFrame(Canvas canvas, Rect rect, Paint paint);
}
