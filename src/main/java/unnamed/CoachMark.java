/*
 * The base of all coach marks. A subclass supplies the overlay view and places its holes; this
 * class adds the centred hint text and the end button, then shows the overlay in a PopupWindow
 * laid over the parent. show builds the view once, places the holes, sizes the popup to the parent
 * and puts it at the parent's screen position. dismiss closes it, whether called by the button or
 * by the optional timer. Targets are measured on screen, so the parent and the targets must be
 * laid out before show.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

/**
 * A dimmed overlay over a parent view that shows a hint text and a button, with holes through
 * which its targets stay visible.
 */
public abstract class CoachMark {

    /** What every coach mark is built from. */
    public static class Builder {
        public final Context context;
        public final View parent;
        public final CharSequence text;
        public View.OnClickListener firstClickListener;
        public View.OnClickListener outsideClickListener;
        /** Milliseconds after which the mark closes by itself; 0 keeps it until dismissed. */
        public long autoDismiss;

        public Builder(Context context, View parent, CharSequence text) {
            this.context = context;
            this.parent = parent;
            this.text = text;
        }
    }

    public final Builder builder;
    /**
     * Made once by getView and kept, so later calls return the same overlay.
     */
    public RelativeLayout view;
    /**
     * The window of the latest show; null until then.
     */
    public PopupWindow popup;

    public CoachMark(Builder builder) {
        this.builder = builder;
    }

    /** The overlay, made on first use. */
    public View getView() {
        if (view == null) {
            view = createOverlay();
            // A ViewGroup skips onDraw by default; this turns drawing back on for the overlay.
            view.setWillNotDraw(false);
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // An alpha of 0xB3 is 179 of 255, so the overlay is black at about 70% opacity.
            view.setBackgroundColor(Color.argb(0xB3, 0, 0, 0));

            LinearLayout content = new LinearLayout(builder.context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            TextView textView = new TextView(builder.context);
            textView.setText(builder.text);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            content.addView(textView);
            Button button = new Button(builder.context);
            // The fixed id lets the button be found inside the overlay.
            button.setId(R.id.coachmarkButton);
            button.setText(R.string.coach_mark_end);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            content.addView(button);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The hint and button sit in the middle of the overlay, not next to a target.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.addView(content, params);
        }
        return view;
    }

    /** The overlay view, with its click listeners. */
    public abstract RelativeLayout createOverlay();

    /** Places the holes of the overlay over the targets, once the parent is laid out. */
    public abstract void placeHoles();

    /** The place of a target on screen, relative to the parent. */
    public final Rect getTargetRect(View target) {
        // Both locations are screen coordinates, and subtracting the parent's gives coordinates
        // inside the parent, which the popup covers; e.g. a parent at (0, 80) and a 40 by 40
        // target at (20, 200) give Rect(20, 120, 60, 160).
        int[] parentLocation = new int[2];
        builder.parent.getLocationOnScreen(parentLocation);
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        int left = location[0] - parentLocation[0];
        int top = location[1] - parentLocation[1];
        return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
    }

    public void show() {
        View parent = builder.parent;
        // getView must run before placeHoles, which uses the view field and would otherwise find
        // it null.
        getView();
        placeHoles();
        // A parent that is not yet measured reports 0 for its width or height, and the popup then
        // falls back to MATCH_PARENT for that side.
        popup = new PopupWindow(getView(), parent.getWidth() > 0 ? parent.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getHeight() > 0 ? parent.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // With NO_GRAVITY, x and y are the window's position on screen, so the popup's corner
        // lands on the parent's corner.
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
        // The timer is posted on the overlay view and only runs when autoDismiss is positive.
        if (builder.autoDismiss > 0) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, builder.autoDismiss);
        }
    }

    public void dismiss() {
        // The checks make dismiss harmless before show, or when the button and the timer both call
        // it.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
