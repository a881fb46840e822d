/*
 * Drives both readers through a long-press selection under Robolectric with native graphics, so
 * text layout gives real glyph positions to press on. The paged test turns to page position 2,
 * finds a word's baseline point and long-presses just above it. It then uses the selection toolbar
 * to copy the word, colour it and attach a note, and follows that note from the book index back to
 * the same page. The scrolling test presses on the second page view of the continuous reader,
 * shifted by that view's place inside the book view, and checks the stored comment and its span.
 */
package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Readers;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.library.ui.view.CommentItemView;
import org.valrito.noorreader.view.PageSwitcher;

import com.google.android.material.tabs.TabLayout;

import unnamed.BookPageProvider;

/** A word selected by a long press is copied, highlighted and given a note, in both readers. */
@RunWith(StubServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextSelectionTest {

    /**
     * Holds the touch down while the main looper is advanced by one second, longer than the
     * platform's long-press timeout, so the long press fires before the release. The final idle
     * runs whatever the release posts, such as showing the selection toolbar.
     */
    static void longPress(View view, float x, float y) {
        PageViewActivityTest.touch(view, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PageViewActivityTest.touch(view, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts comment spans over the whole text. The cast requires the view's text to be a Spanned,
     * and one highlighted word shows up as exactly one span.
     */
    private static int commentSpans(CharSequence text) {
        return ((Spanned) text).getSpans(0, text.length(), BookPageProvider.CommentSpan.class).length;
    }

    @Test
    public void pageViewSelectionIsCopiedHighlightedAndNoted() throws Exception {
        PageViewActivity reader = (PageViewActivity) Readers.open("1003_1", Configuration.PageViewType.SINGLE);
        // Two page turns land on page position 2, the position the note later reopens at.
        reader.pageSwitcher.showNextPage(PageSwitcher.Orientation.HORIZONTAL);
        reader.pageSwitcher.showNextPage(PageSwitcher.Orientation.HORIZONTAL);
        Readers.settle();
        // Offset 3 into the word puts the point inside it rather than on its first letter. The
        // press is then made 3 pixels above the baseline so it lands on the glyphs.
        PointF word = reader.pageView.getLinePosition(reader.pageView.getText().toString().indexOf("phoneme") + 3,
                TextViewEx.LineVerticalPos.BASE_LINE);
        longPress(reader.pageView, word.x, word.y - 3);
        assertEquals("phoneme", reader.pageView.getSelection().toString());
        assertEquals(View.VISIBLE, reader.selectionToolbar.getVisibility());

        // The copy item is searched for from the decor view, which covers every view in the
        // window.
        reader.getWindow().getDecorView().findViewById(R.id.menu_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("phoneme", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Picking a colour stores the highlight at once, which is why a span is expected before
        // any note text is entered.
        reader.selectionToolbar.colorViews.get(Comment.Color.GREEN).performClick();
        assertEquals(1, commentSpans(reader.pageView.getText()));
        reader.findViewById(R.id.comment_button).performClick();
        reader.selectionToolbar.editText.setText("ask about phonemes");
        // The button at -1 confirms the text typed into editText. The index check below only
        // passes if this note was saved.
        reader.selectionToolbar.getActionButton(-1).performClick();

        // the note is listed in the index and opens its page with the highlight
        reader.titleView.performClick();
        // The title click only records an intent, because Robolectric does not launch activities
        // itself; Readers.start builds the index screen from that intent.
        BookIndexActivity index = (BookIndexActivity) Readers.start(shadowOf(reader).getNextStartedActivity());
        ((TabLayout) index.findViewById(R.id.book_index_tabs)).getTabAt(2).select();
        Readers.settle();
        ListView notes = index.findViewById(R.id.comment_list);
        CommentItemView note = null;
        // Only the list's laid-out children are scanned. If no row has the note's text, note stays
        // null and the next line fails with a NullPointerException.
        for (int i = 0; i < notes.getChildCount(); i++) {
            CommentItemView item = (CommentItemView) notes.getChildAt(i);
            if (item.subtitleView.getText().toString().equals("ask about phonemes")) {
                note = item;
            }
        }
        assertEquals("phoneme", note.titleView.getText().toString());
        // The position comes from indexOfChild, which equals the adapter position only while the
        // list is unscrolled; the id passed is 0.
        notes.performItemClick(note, notes.indexOfChild(note), 0);
        reader = (PageViewActivity) Readers.start(shadowOf(index).getNextStartedActivity());
        // Position 2 is the page the two turns reached, so the note reopens the page it was made
        // on.
        assertEquals(2, reader.pageView.getCurrentPagePos());
        assertEquals(1, commentSpans(reader.pageView.getText()));
    }

    @Test
    public void scrollViewSelectionIsHighlighted() throws Exception {
        // In the continuous reader each page is its own TextViewEx inside bookView; index 1 is the
        // second page.
        ScrollViewActivity reader = (ScrollViewActivity) Readers.open("1003_2", Configuration.PageViewType.CONTINUOUS);
        TextViewEx page2 = reader.bookView.getTextViewAt(1);
        PointF word = page2.getOffsetPoint(page2.getText().toString().indexOf("describes") + 3, TextViewEx.LineVerticalPos.BASE_LINE);
        // getOffsetPoint is relative to page2, so adding that view's left and top offsets in
        // bookView gives the point in the book view's own coordinates, where the touch is sent.
        longPress(reader.bookView, reader.bookView.getLeftOffset(page2) + word.x,
                reader.bookView.getTopOffset(page2) + word.y - 3);
        assertEquals("describes", reader.bookView.getSelection().toString());
        assertEquals(View.VISIBLE, reader.selectionToolbar.getVisibility());

        reader.selectionToolbar.colorViews.get(Comment.Color.YELLOW).performClick();
        Readers.settle();
        // The comment is read back from the data provider. Its start number "2" is the page at
        // view index 1.
        Comment comment = LibraryDataProvider.getInstance().getCommentsForVolume("1003_2").get(0);
        assertEquals("describes", comment.getQuote());
        assertEquals("2", comment.getStartNumber());
        assertEquals(1, commentSpans(reader.bookView.getTextViewAt(1).getText()));
    }
}
