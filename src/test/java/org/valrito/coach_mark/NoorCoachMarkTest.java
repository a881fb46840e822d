/*
 * Helpers read the newest popup from the application's shadow and the hint text beside its button.
 * The test taps the overlay at its two circle centres and settles the reader after each tap before
 * checking the page position.
 */
package org.valrito.coach_mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Readers;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.PageViewActivityTest;

/** The first page view shows the page-turn hint once: its holes turn the pages, its button closes it. */
@RunWith(StubServerRunner.class)
public class NoorCoachMarkTest {

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String hint(PopupWindow popup) {
        View button = popup.getContentView().findViewById(R.id.coachmarkButton);
        // The hint text is taken as the first child of the button's parent, so this depends on
        // that order of views in the layout.
        return ((TextView) ((ViewGroup) button.getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void navigationHintTurnsPagesAndIsShownOnce() throws Exception {
        PageViewActivity reader = (PageViewActivity) Readers.open("1003_1", Configuration.PageViewType.SINGLE);
        PopupWindow hint = latestPopup();
        assertTrue(hint.isShowing());
        DoublePunchHoleView overlay = (DoublePunchHoleView) hint.getContentView();
        assertEquals(reader.getString(R.string.coach_mark_navigation), hint(hint));

        PageViewActivityTest.tap(overlay, overlay.firstCircleX, overlay.firstCircleY);
        // A page turn finishes through background work, so the reader settles before the position
        // is read.
        Readers.settle();
        // The first hole turns from page 0 to 1; the second turns back to 0.
        assertEquals(1, reader.pageView.getCurrentPagePos());
        PageViewActivityTest.tap(overlay, overlay.secondCircleX, overlay.secondCircleY);
        Readers.settle();
        assertEquals(0, reader.pageView.getCurrentPagePos());

        overlay.findViewById(R.id.coachmarkButton).performClick();
        assertFalse(hint.isShowing());
        // the next reader shows the next hint
        reader = (PageViewActivity) Readers.open("1003_1", Configuration.PageViewType.SINGLE);
        // latestPopup now returns the new reader's popup, not the one just closed.
        assertEquals(reader.getString(R.string.coach_mark_page_tap), hint(latestPopup()));
    }
}
