/*
 * Holds the curl state and draws each frame. prepare must run first: it places the pages, fixes
 * width and starts curlPosition at 0 for a forward turn or at the width for a backward one. start
 * and updateCurl copy curlPosition into currentPoint and set the four corners of the turned strip.
 * drawFrame draws the earlier page clipped to the left of the fold edge and fills the strip with
 * the background colour. finishCurl snaps the position to the end of the turn and marks the
 * animation finished.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Turns a page: the earlier page is folded away from its outer edge and uncovers the later page
 * (forward), or folds back over it (backward). The curl offset is how much of the earlier page is
 * turned, from 0 to the page width; PageSwitcher moves it by curlSpeed a frame.
 */
public class CurlAnimator extends BaseImageAnimator implements PageAnimator {

    /** Where the curl is. */
    public static class Position {
        public float offset;

        public Position(float offset) {
            this.offset = offset;
        }
    }

    public final boolean forward;
    public boolean cancelled;
    public boolean running;
    public int curlSpeed;
    public int backgroundColor;
    /** The later of the two pages. */
    public Bitmap forwardBitmap;
    /** The earlier of the two pages. */
    public Bitmap backwardBitmap;
    /** The page that is turned. */
    public Bitmap curlBitmap;
    public Position curlPosition = new Position(0);
    public Position currentPoint = new Position(0);

    public CurlAnimator(boolean forward) {
        this.forward = forward;
    }

    public int getCurlLimit() {
        return width;
    }

    /** Keeps the curl on the page; at an edge when final is true. */
    public Position adjustPosition(Position position, boolean atEdge) {
        if (atEdge) {
            // A forward turn ends at the limit, with the whole page turned, and a backward turn
            // ends at 0.
            position.offset = forward ? getCurlLimit() : 0;
        }
        // Clamps into 0..width; e.g. with width 1000, -20 becomes 0 and 1200 becomes 1000.
        position.offset = Math.max(0, Math.min(getCurlLimit(), position.offset));
        return position;
    }

    /** Takes the curl position for the next frame and places the fold. */
    public void updateCurl() {
        // A new object, so later changes to curlPosition do not move the frame being drawn until
        // updateCurl runs again.
        currentPoint = new Position(curlPosition.offset);
        // E.g. width 1000 and offset 400 put the edge at x 600 and the fold at 800, so the strip
        // spans 600..800, half the turned width.
        float edge = width - currentPoint.offset;
        float fold = edge + currentPoint.offset / 2;
        topLeft.set(edge, 0);
        topRight.set(fold, 0);
        bottomRight.set(fold, getHeight());
        bottomLeft.set(edge, getHeight());
        bitmapReady = true;
    }

    public void finishCurl() {
        curlPosition = adjustPosition(curlPosition, true);
        finished = true;
    }

    @Override
    public void prepare() {
        // The later page goes into the base field bitmap, and the earlier page goes into
        // curlBitmap, which drawFrame draws itself.
        bitmap = forwardBitmap;
        curlBitmap = backwardBitmap;
        background = backgroundColor;
        width = getWidth();
        // width must already be set above, because getCurlLimit returns it.
        curlPosition = new Position(forward ? 0 : getCurlLimit());
        outlined = true;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
    }

    @Override
    public void start() {
        updateCurl();
    }

    @Override
    public void drawFrame(Canvas canvas, Rect rect, Paint paint) {
        // Worked out from currentPoint, so it matches the corners set by the last updateCurl.
        float edge = width - currentPoint.offset;
        // A missing or recycled page is skipped, and only the strip is drawn.
        if (curlBitmap != null && !curlBitmap.isRecycled()) {
            canvas.save();
            canvas.clipRect(0, 0, edge, rect.bottom);
            canvas.drawBitmap(curlBitmap, null, rect, paint);
            canvas.restore();
        }
        // the back of the turned part
        paint.setColor(background);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(edge, 0, edge + currentPoint.offset / 2, rect.bottom, paint);
    }
}
