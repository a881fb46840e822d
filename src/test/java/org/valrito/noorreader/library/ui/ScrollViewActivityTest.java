/*
 * Exercises the continuous reader, where each page is a TextViewEx inside bookView under a header
 * showing the section title and a bookmark. Native graphics give real text layout, which the
 * note-mark tap relies on for its offsets. The first test opens 1003_2, taps a note mark found
 * from its text offset, jumps by number through the go-to dialog and bookmarks the page header.
 * The second holds the book's load in a captured executor while the activity is stopped, and
 * checks the book is shown once the user returns. The third mirrors the page-view hand-off, with
 * the two view types swapped.
 */
package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Readers;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.util.ApplicationWidgetProvider;

import unnamed.BookOpener;
import unnamed.GotoPageDialog;

/** The scroll view: a library book as one list of pages under page headers. */
@RunWith(StubServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollViewActivityTest {

    @Test
    public void showsPagesUnderHeadersAndGoesToAPage() throws Exception {
        ScrollViewActivity reader = (ScrollViewActivity) Readers.open("1003_2", Configuration.PageViewType.CONTINUOUS);
        assertTrue(reader.bookView.getTextViewAt(0).getText().toString().contains("The second volume of Lessons in Grammar"));
        // Text view 0 is the first page and text view 1 the second.
        assertTrue(reader.bookView.getTextViewAt(1).getText().toString().startsWith("Grammar describes how words"));
        TextView header = reader.bookView.findViewById(R.id.tvTitle);
        // The header shows the section title of the pages below it.
        assertEquals("Grammar", header.getText().toString());

        // the note mark of page 2 opens the note
        TextViewEx page2 = reader.bookView.getTextViewAt(1);
        // The index of "speaking1" plus 8 is its "1", the note mark, whose point is taken on the
        // base line.
        PointF mark = page2.getOffsetPoint(page2.getText().toString().indexOf("speaking1") + 8, TextViewEx.LineVerticalPos.BASE_LINE);
        float x = reader.bookView.getLeftOffset(page2) + mark.x + 2;
        // The page's left and top offsets turn the point into bookView coordinates; 2 pixels right
        // and 3 above the base line put the tap on the mark's glyph.
        float y = reader.bookView.getTopOffset(page2) + mark.y - 3;
        PageViewActivityTest.tap(reader.bookView, x, y);
        Readers.settle();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        // The note text is the first child of the first child of the dialog's custom view; trim
        // drops its surrounding whitespace.
        ViewGroup noteView = (ViewGroup) ((ViewGroup) note.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("1. Every idiom breaks some rule and is still good speech.", ((TextView) noteView.getChildAt(0)).getText().toString().trim());
        note.dismiss();

        // a tap shows the bars; page 3 by number
        PageViewActivityTest.tap(reader.bookView, reader.bookView.getWidth() / 2f, reader.bookView.getHeight() / 3f);
        Readers.settle();
        reader.bottomBar.pageLabel.performClick();
        Readers.settle();
        // The dialog is shown as a fragment, so it is looked up by its tag after the settle.
        GotoPageDialog dialog = (GotoPageDialog) reader.getSupportFragmentManager().findFragmentByTag("fragment_goto_page");
        dialog.sectionSpinner.setSelection(1);
        dialog.numberEdit.setText("3");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Readers.settle();
        // Page "3" of the second section is now the first visible page, and the third text view,
        // index 2, shows it.
        assertEquals("3", reader.getFirstVisiblePage().getNumber());
        assertTrue(reader.bookView.getTextViewAt(2).getText().toString().startsWith("Chapter 3: Nouns and Verbs"));

        // the bookmark of the page header marks the page
        View bookmark = reader.bookView.findViewById(R.id.ivBookmark);
        bookmark.performClick();
        // A positive id means the mark was saved for page index 2, with the page's text and its
        // number "3".
        assertTrue(LibraryDataProvider.getInstance().getPageMarkId("1003_2", 2, "Chapter 3: Nouns and Verbs", "3") > 0);
    }

    @Test
    public void showsTheBookWhenTheUserComesBackDuringItsLoad() throws Exception {
        TestBooks.importBook("1003_2");
        BookOpener.open(RuntimeEnvironment.getApplication(), "1003", "1003_2");
        // The intent of the open is kept, so the reader can be built from it under a held
        // executor.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the user switches away while the book loads, then returns
        List<Runnable> loads = new ArrayList<>();
        // Overriding the AsyncTask executor collects the load's runnables instead of running them,
        // so the load stays held while the activity is set up, paused and stopped.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<ScrollViewActivity> reader =
                Robolectric.buildActivity(ScrollViewActivity.class, open).setup().pause().stop();
        // The executor is reset before the held loads run, so any task they start runs normally.
        ShadowPausedAsyncTask.reset();
        // The loads finish while the activity is stopped; after restart and resume, bookView must
        // still be visible and show the first page.
        loads.forEach(Runnable::run);
        Readers.settle();
        reader.restart().resume();
        Readers.settle();
        assertEquals(View.VISIBLE, reader.get().bookView.getVisibility());
        assertTrue(reader.get().bookView.getTextViewAt(0).getText().toString().contains("The second volume of Lessons in Grammar"));
    }

    /**
     * The widget's cover, set while the continuous view was chosen, opens the scroll view after the
     * page view was chosen (in a sample, which leaves the widget as it was): once loaded, the book
     * goes on to the page view at the page it was left at.
     */
    @Test
    public void scrollViewOpenedUnderThePageViewHandsTheBookOver() throws Exception {
        TestBooks.importBook("1003_2");
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widget = shadowOf(manager).createWidget(ApplicationWidgetProvider.class, R.layout.widget_recent_books);
        Configuration.getInstance().setPageViewType(Configuration.PageViewType.CONTINUOUS);
        LibraryDataProvider.getInstance().updateReadProgress("1003_2", new Date(),
                LibraryDataProvider.getInstance().openDocument("1003_2").getPage(2));
        ApplicationWidgetProvider.sendUpdateBroadcast(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // The view type changes to SINGLE after the widget was built, with no further update, so
        // the cover still opens the scroll view.
        Configuration.getInstance().setPageViewType(Configuration.PageViewType.SINGLE);

        shadowOf(manager).getViewFor(widget).findViewById(R.id.image1).performClick();
        ScrollViewActivity reader = (ScrollViewActivity) Readers.start(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent paged = shadowOf(reader).getNextStartedActivity();
        assertEquals(PageViewActivity.class.getName(), paged.getComponent().getClassName());
        assertEquals("3", paged.getStringExtra("page_no"));
        // The hand-off both starts the page view at the saved page and finishes the scroll view.
        assertTrue(reader.isFinishing());
    }
}
