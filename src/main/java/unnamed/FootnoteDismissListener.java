/*
 * When the footnote dialog closes, for any reason, it calls the scroll activity's updateScrolling.
 * It keeps a reference to that activity for as long as the dialog holds it.
 */
package unnamed;

import android.content.DialogInterface;

import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * Lets the scroll reader scroll on by itself again once a footnote is closed.
 */
public class FootnoteDismissListener implements DialogInterface.OnDismissListener {
    public final ScrollViewActivity activity;

    public FootnoteDismissListener(ScrollViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.updateScrolling();
    }
}
