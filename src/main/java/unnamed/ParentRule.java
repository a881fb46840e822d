/*
 * Holds one CharSequence and offers two static helpers that put it into a TextView, tolerating
 * null holders and views.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * A text to show in a list row, such as its name or its parent's label.
 */
public class ParentRule {
    public final CharSequence text;

    public ParentRule(CharSequence text) {
        this.text = text;
    }

    /**
     * Shows the holder's text in view; a null holder or view changes nothing.
     */
    public static void setText(ParentRule holder, TextView view) {
        if (holder != null && view != null) {
            view.setText(holder.text);
        }
    }

    /**
     * Shows the holder's text in view, or hides the view when there is no holder; returns
     * whether the text is shown.
     */
    public static boolean setTextOrHide(ParentRule holder, TextView view) {
        // A null view returns false and changes nothing; a null holder hides the view with GONE so
        // it takes no space, and showing text sets VISIBLE again, undoing an earlier hide.
        if (view == null) {
            return false;
        }
        if (holder != null) {
            view.setText(holder.text);
            view.setVisibility(View.VISIBLE);
            return true;
        }
        view.setVisibility(View.GONE);
        return false;
    }
}
