/*
 * Robolectric tests of the single-page reader on volume 1003_1. They cover turning a page with a
 * tap, jumping with the slider and with GotoPageDialog, closing that dialog when the activity is
 * recreated, and handing the book to the scroll view when the continuous view is chosen. touch and
 * tap send synthetic MotionEvents at view coordinates. Each input is followed by Readers.settle
 * before the page text is read.
 */
package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Readers;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.util.ApplicationWidgetProvider;

import unnamed.BookOpener;
import unnamed.GotoPageDialog;

/** The page view: a library book opened from the library, turned page by page and by number. */
@RunWith(StubServerRunner.class)
public class PageViewActivityTest {

    /**
     * The down time and the event time are both the current uptime; the final 0 is the meta state,
     * meaning no modifier keys.
     */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A down and an up at the same point with no delay in between, which the view treats as a tap
     * rather than a drag.
     */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void turnsPagesAndGoesToAPage() throws Exception {
        PageViewActivity reader = (PageViewActivity) Readers.open("1003_1", Configuration.PageViewType.SINGLE);
        assertTrue(reader.pageView.getText().toString().contains("This is the first volume of Lessons in Grammar"));

        // a tap at the right edge turns to the next page
        tap(reader.pageView, reader.pageView.getWidth() - 5, reader.pageView.getHeight() / 2f);
        // Settling after each input lets the page change take effect before its text is read.
        Readers.settle();
        String page2 = reader.pageView.getText().toString();
        // Passing page2 as the message puts the actual page text into the failure report.
        assertTrue(page2, page2.startsWith("A learner who knows the alphabet well"));
        assertTrue(page2, page2.contains("See the table of letters on page 4"));

        // a tap in the middle shows the bars; the slider goes to the last page
        tap(reader.pageView, reader.pageView.getWidth() / 2f, reader.pageView.getHeight() / 2f);
        Readers.settle();
        SeekBar slider = reader.bottomBar.pageSlider;
        // A maximum of 5 gives slider positions 0 to 5.
        assertEquals(5, slider.getMax());
        // Down near the left, a move to the middle and up at the right edge drag the thumb to its
        // end, which the test expects to be the last page.
        touch(slider, MotionEvent.ACTION_DOWN, 10, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f);
        Readers.settle();
        assertTrue(reader.pageView.getText().toString().startsWith("Practise the vowels aloud"));

        // go to page 4 of the second section by its number
        reader.bottomBar.pageLabel.performClick();
        Readers.settle();
        // The page label's click shows GotoPageDialog under this tag.
        GotoPageDialog dialog = (GotoPageDialog) reader.getSupportFragmentManager().findFragmentByTag("fragment_goto_page");
        // Position 1 is the second section; the text is then matched against that section's page
        // numbers.
        dialog.sectionSpinner.setSelection(1);
        dialog.numberEdit.setText("4");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Readers.settle();
        assertTrue(reader.pageView.getText().toString().startsWith("Some letters stand for more than one phoneme"));
        assertEquals(3, reader.pageView.getCurrentPagePos());
    }

    @Test
    public void theOpenPageDialogClosesWhenTheReaderIsRecreated() throws Exception {
        TestBooks.importBook("1003_1");
        Configuration.getInstance().setPageViewType(Configuration.PageViewType.SINGLE);
        BookOpener.open(RuntimeEnvironment.getApplication(), "1003", "1003_1");
        ActivityController<PageViewActivity> controller = Robolectric.buildActivity(PageViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Readers.settle();
        controller.get().bottomBar.pageLabel.performClick();
        Readers.settle();
        // Recreation brings the dialog back through its no-argument constructor, whose null source
        // makes it close itself, so no fragment should remain under the tag.
        controller.recreate();
        Readers.settle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("fragment_goto_page"));
    }

    /**
     * The widget's cover, set while the page view was chosen, opens the page view after the
     * continuous view was chosen (in a sample, which leaves the widget as it was): once loaded,
     * the book goes on to the scroll view at the page it was left at.
     */
    @Test
    public void pageViewOpenedUnderTheContinuousViewHandsTheBookOver() throws Exception {
        TestBooks.importBook("1003_1");
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widget = shadowOf(manager).createWidget(ApplicationWidgetProvider.class, R.layout.widget_recent_books);
        Configuration.getInstance().setPageViewType(Configuration.PageViewType.SINGLE);
        // Records page index 2 as the last read place; the scroll view is later expected to
        // receive page number "3".
        LibraryDataProvider.getInstance().updateReadProgress("1003_1", new Date(),
                LibraryDataProvider.getInstance().openDocument("1003_1").getPage(2));
        // The broadcast fills the widget's views; idling the main looper lets the update run
        // before the view type is switched.
        ApplicationWidgetProvider.sendUpdateBroadcast(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // The switch comes after the widget update, so the widget's cover still opens the page
        // view.
        Configuration.getInstance().setPageViewType(Configuration.PageViewType.CONTINUOUS);

        shadowOf(manager).getViewFor(widget).findViewById(R.id.image1).performClick();
        PageViewActivity reader = (PageViewActivity) Readers.start(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once the book loads under the continuous setting, the page view starts the scroll view
        // and finishes itself.
        Intent scroll = shadowOf(reader).getNextStartedActivity();
        assertEquals(ScrollViewActivity.class.getName(), scroll.getComponent().getClassName());
        assertEquals("3", scroll.getStringExtra("page_no"));
        assertTrue(reader.isFinishing());
    }
}
