/*
 * Each instance serves one reader, chosen by the constructor used: one activity field is set and
 * the other stays null, and every callback branches on whether the page activity is present. The
 * slider's progress is turned into a page through the reader's document both while dragging and on
 * release.
 */
package unnamed;

import android.widget.SeekBar;

import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * Follows the page slider of a reader's bottom bar: while it is dragged the page it points at is
 * shown in a tooltip, and when it is let go the reader goes to that page. The slider's progress is
 * the page position.
 */
public class BottomBarTrackListener implements SeekBar.OnSeekBarChangeListener {
    public final PageViewActivity pageActivity;
    public final ScrollViewActivity scrollActivity;

    public BottomBarTrackListener(PageViewActivity activity) {
        this.pageActivity = activity;
        this.scrollActivity = null;
    }

    public BottomBarTrackListener(ScrollViewActivity activity) {
        this.pageActivity = null;
        this.scrollActivity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code rather than by the user's drag shows no tooltip.
        if (!fromUser) {
            return;
        }
        if (pageActivity != null) {
            PageViewActivity.showPageTooltip(pageActivity, pageActivity.document.getPage(progress));
        } else {
            ScrollViewActivity.showPageTooltip(scrollActivity, scrollActivity.document.getPage(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The page is read from the bar when the touch ends, not remembered from the last progress
        // callback, so it always matches where the thumb stopped.
        int position = seekBar.getProgress();
        if (pageActivity != null) {
            pageActivity.goToPage(pageActivity.document.getPage(position), 0, 0, false);
        } else {
            // The scroll reader navigates through a static helper that takes the activity, unlike
            // the page reader's instance method.
            ScrollViewActivity.goToPage(scrollActivity, scrollActivity.document.getPage(position), 0, 0);
        }
    }
}
