package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.noorreader.Readers;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.Configuration;

import unnamed.GotoPageDialog;

/** The page view: a library book opened from the library, turned page by page and by number. */
@RunWith(StubServerRunner.class)
public class PageViewActivityTest {

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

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
        Readers.settle();
        String page2 = reader.pageView.getText().toString();
        assertTrue(page2, page2.startsWith("A learner who knows the alphabet well"));
        assertTrue(page2, page2.contains("See the table of letters on page 4"));

        // a tap in the middle shows the bars; the slider goes to the last page
        tap(reader.pageView, reader.pageView.getWidth() / 2f, reader.pageView.getHeight() / 2f);
        Readers.settle();
        SeekBar slider = reader.bottomBar.pageSlider;
        assertEquals(5, slider.getMax());
        touch(slider, MotionEvent.ACTION_DOWN, 10, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f);
        Readers.settle();
        assertTrue(reader.pageView.getText().toString().startsWith("Practise the vowels aloud"));

        // go to page 4 of the second section by its number
        reader.bottomBar.pageLabel.performClick();
        Readers.settle();
        GotoPageDialog dialog = (GotoPageDialog) reader.getSupportFragmentManager().findFragmentByTag("fragment_goto_page");
        dialog.sectionSpinner.setSelection(1);
        dialog.numberEdit.setText("4");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Readers.settle();
        assertTrue(reader.pageView.getText().toString().startsWith("Some letters stand for more than one phoneme"));
        assertEquals(3, reader.pageView.getCurrentPagePos());
    }
}
