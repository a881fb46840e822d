/*
 * createOverlay builds a RectanglePunchHoleView wired to the builder's click listeners, and
 * placeHoles later sets its hole to the target view's rectangle.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import org.valrito.coach_mark.RectanglePunchHoleView;

/**
 * A coach mark with a rounded rectangular hole over its target.
 */
public class RectangleHoleCoachMark extends CoachMark {

    public static class Builder extends CoachMark.Builder {
        public View hole;

        public Builder(Context context, View parent, CharSequence text) {
            super(context, parent, text);
        }
    }

    public RectangleHoleCoachMark(Builder builder) {
        super(builder);
    }

    @Override
    public RelativeLayout createOverlay() {
        RectanglePunchHoleView overlay = new RectanglePunchHoleView(builder.context, null);
        // An empty rectangle until placeHoles sets the real one.
        overlay.rect = new RectF();
        overlay.clickListener = builder.firstClickListener;
        overlay.outsideClickListener = builder.outsideClickListener;
        return overlay;
    }

    @Override
    public void placeHoles() {
        RectanglePunchHoleView overlay = (RectanglePunchHoleView) view;
        // builder must be this class's Builder for the cast to hold.
        overlay.rect = new RectF(getTargetRect(((Builder) builder).hole));
        // Corners are rounded by a quarter of the hole's height: an 80-pixel hole gets radius 20.
        overlay.cornerRadius = overlay.rect.height() / 4;
    }
}
