package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Readers;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;

import unnamed.GotoPageDialog;

/** The scroll view: a library book as one list of pages under page headers. */
@RunWith(StubServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollViewActivityTest {

    @Test
    public void showsPagesUnderHeadersAndGoesToAPage() throws Exception {
        ScrollViewActivity reader = (ScrollViewActivity) Readers.open("1003_2", Configuration.PageViewType.CONTINUOUS);
        assertTrue(reader.bookView.getTextViewAt(0).getText().toString().contains("The second volume of Lessons in Grammar"));
        assertTrue(reader.bookView.getTextViewAt(1).getText().toString().startsWith("Grammar describes how words"));
        TextView header = reader.bookView.findViewById(R.id.tvTitle);
        assertEquals("Grammar", header.getText().toString());

        // the note mark of page 2 opens the note
        TextViewEx page2 = reader.bookView.getTextViewAt(1);
        PointF mark = page2.getOffsetPoint(page2.getText().toString().indexOf("speaking1") + 8, TextViewEx.LineVerticalPos.BASE_LINE);
        float x = reader.bookView.getLeftOffset(page2) + mark.x + 2;
        float y = reader.bookView.getTopOffset(page2) + mark.y - 3;
        PageViewActivityTest.tap(reader.bookView, x, y);
        Readers.settle();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        ViewGroup noteView = (ViewGroup) ((ViewGroup) note.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("1. Every idiom breaks some rule and is still good speech.", ((TextView) noteView.getChildAt(0)).getText().toString().trim());
        note.dismiss();

        // a tap shows the bars; page 3 by number
        PageViewActivityTest.tap(reader.bookView, reader.bookView.getWidth() / 2f, reader.bookView.getHeight() / 3f);
        Readers.settle();
        reader.bottomBar.pageLabel.performClick();
        Readers.settle();
        GotoPageDialog dialog = (GotoPageDialog) reader.getSupportFragmentManager().findFragmentByTag("fragment_goto_page");
        dialog.sectionSpinner.setSelection(1);
        dialog.numberEdit.setText("3");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Readers.settle();
        assertEquals("3", reader.getFirstVisiblePage().getNumber());
        assertTrue(reader.bookView.getTextViewAt(2).getText().toString().startsWith("Chapter 3: Nouns and Verbs"));

        // the bookmark of the page header marks the page
        View bookmark = reader.bookView.findViewById(R.id.ivBookmark);
        bookmark.performClick();
        assertTrue(LibraryDataProvider.getInstance().getPageMarkId("1003_2", 2, "Chapter 3: Nouns and Verbs", "3") > 0);
    }
}
