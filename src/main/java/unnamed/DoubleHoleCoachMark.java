/*
 * Coach mark whose overlay cuts two circular holes, one per target, so both targets show through.
 * createOverlay builds a DoublePunchHoleView and sets its three click listeners from the builder.
 * placeHoles then computes both hole rectangles from the parent's current size and writes them
 * onto that view, with circle centres and radii. placeHoles reads getWidth and getHeight, so it
 * must run after the parent is laid out. It also casts view to the overlay type that createOverlay
 * returns.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import org.valrito.coach_mark.DoublePunchHoleView;
import org.valrito.coach_mark.NoorCoachMark;

/**
 * A coach mark with two round holes at opposite edges of its parent, left and right or top and
 * bottom; the targets' sizes give the holes and their paddings the distance from the edges.
 */
public class DoubleHoleCoachMark extends CoachMark {

    /**
     * Adds the two targets, the axis and the second hole's click listener; the first hole's
     * listener comes from CoachMark.Builder.
     */
    public static class Builder extends CoachMark.Builder {
        public View firstTarget;
        public View secondTarget;
        public NoorCoachMark.Orientation orientation;
        public View.OnClickListener secondClickListener;

        public Builder(Context context, View parent, CharSequence text) {
            super(context, parent, text);
        }
    }

    public DoubleHoleCoachMark(Builder builder) {
        super(builder);
    }

    @Override
    public RelativeLayout createOverlay() {
        // The builder given to the constructor is read back through this cast, so it must be this
        // class's Builder.
        Builder b = (Builder) builder;
        DoublePunchHoleView overlay = new DoublePunchHoleView(b.context, null);
        overlay.firstClickListener = b.firstClickListener;
        overlay.secondClickListener = b.secondClickListener;
        overlay.outsideClickListener = b.outsideClickListener;
        return overlay;
    }

    @Override
    public void placeHoles() {
        Builder b = (Builder) builder;
        int width = b.parent.getWidth();
        int height = b.parent.getHeight();
        // Each target's layout-params width serves as both the width and the height of its hole,
        // so the targets need an exact pixel width.
        int firstSize = b.firstTarget.getLayoutParams().width;
        int secondSize = b.secondTarget.getLayoutParams().width;
        Rect first;
        Rect second;
        // Vertical: both holes are centred horizontally. The first sits below the top by the first
        // target's top padding, the second above the bottom by the second target's bottom padding.
        // For example, with a 1080x1920 parent, size 120 and top padding 60, the first rect is
        // (480, 60, 600, 180).
        if (b.orientation == NoorCoachMark.Orientation.VERTICAL) {
            int top = b.firstTarget.getPaddingTop();
            int bottom = height - b.secondTarget.getPaddingBottom();
            first = new Rect((width - firstSize) / 2, top, (width + firstSize) / 2, top + firstSize);
            second = new Rect((width - secondSize) / 2, bottom - secondSize, (width + secondSize) / 2, bottom);
        } else {
            // Horizontal: both holes are centred vertically. The first sits in from the left edge
            // by its left padding, the second in from the right edge by its right padding.
            int left = b.firstTarget.getPaddingLeft();
            int right = width - b.secondTarget.getPaddingRight();
            first = new Rect(left, (height - firstSize) / 2, left + firstSize, (height + firstSize) / 2);
            second = new Rect(right - secondSize, (height - secondSize) / 2, right, (height + secondSize) / 2);
        }
        DoublePunchHoleView overlay = (DoublePunchHoleView) view;
        overlay.firstRect = first;
        overlay.secondRect = second;
        overlay.firstCircleX = first.centerX();
        overlay.firstCircleY = first.centerY();
        // Each radius is half the size, so the circle fits its square; the centres come from the
        // rectangles.
        overlay.firstRadius = firstSize / 2f;
        overlay.secondCircleX = second.centerX();
        overlay.secondCircleY = second.centerY();
        overlay.secondRadius = secondSize / 2f;
    }
}
