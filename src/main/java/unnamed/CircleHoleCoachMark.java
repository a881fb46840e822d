/*
 * A coach mark whose overlay is a PunchHoleView: createOverlay gives it the builder's click
 * listeners, and placeHoles cuts one circle centred on the builder's hole view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import org.valrito.coach_mark.PunchHoleView;

/**
 * A coach mark with a round hole over its target.
 */
public class CircleHoleCoachMark extends CoachMark {

    public static class Builder extends CoachMark.Builder {
        /**
         * The view the circle is cut around; it must be set before show, which calls placeHoles.
         */
        public View hole;

        public Builder(Context context, View parent, CharSequence text) {
            super(context, parent, text);
        }
    }

    public CircleHoleCoachMark(Builder builder) {
        super(builder);
    }

    @Override
    public RelativeLayout createOverlay() {
        PunchHoleView overlay = new PunchHoleView(builder.context, null);
        overlay.clickListener = builder.firstClickListener;
        overlay.outsideClickListener = builder.outsideClickListener;
        return overlay;
    }

    @Override
    public void placeHoles() {
        PunchHoleView overlay = (PunchHoleView) view;
        Rect rect = getTargetRect(((Builder) builder).hole);
        overlay.rect = rect;
        overlay.circleX = rect.centerX();
        overlay.circleY = rect.centerY();
        // The radius is 0.6 of the longer side; e.g. a 100 by 40 target gets radius 60, more than
        // its half-diagonal of about 54, so the whole target lies inside the circle.
        overlay.radius = Math.max(rect.width(), rect.height()) * 0.6f;
    }
}
