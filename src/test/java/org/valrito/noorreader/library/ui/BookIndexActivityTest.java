/*
 * Opens a book in the single-page reader, opens its index screen by clicking the reader's title,
 * and follows the index's entries back into a new reader. openIndex and the tests pass each
 * started intent to Readers.start to get the next activity, so every step reads the intent that
 * the previous screen queued. The index shows its lists as pages of a pager; foregroundList
 * returns the list of the page now shown, and it is read again after each change because the shown
 * list can be replaced.
 */
package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Readers;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.view.TocItemView;
import org.valrito.noorreader.view.PageMarkItemView;
import org.valrito.noorreader.view.PageSwitcher;

import com.google.android.material.tabs.TabLayout;

import unnamed.PageMark;

/** The book's index: its table of contents and its page marks lead back into the reader. */
@RunWith(StubServerRunner.class)
public class BookIndexActivityTest {

    private static BookIndexActivity openIndex(PageViewActivity reader) throws Exception {
        reader.titleView.performClick();
        // The title click queues the index's intent on the reader; it is taken off the queue here
        // and started.
        return (BookIndexActivity) Readers.start(shadowOf(reader).getNextStartedActivity());
    }

    private static ListView foregroundList(BookIndexActivity index) {
        // Asks the pager's adapter for the page at the current item and casts that page to a
        // ListView.
        return (ListView) index.treeView.pageAdapter.getPage(index.treeView.viewPager.getCurrentItem());
    }

    @Test
    public void tocEntryOpensTheReaderThere() throws Exception {
        PageViewActivity reader = (PageViewActivity) Readers.open("1003_1", Configuration.PageViewType.SINGLE);
        BookIndexActivity index = openIndex(reader);
        ListView chapters = foregroundList(index);
        // Three top-level entries, with the first chapter as child 1.
        assertEquals(3, chapters.getCount());
        TocItemView chapter1 = (TocItemView) chapters.getChildAt(1);
        assertEquals("Chapter 1: The Alphabet", chapter1.titleView.getText().toString());

        // Expanding brings the chapter's sections into the shown list once the reader settles,
        // with the first section at child 0.
        chapter1.expandButton.performClick();
        Readers.settle();
        TocItemView section = (TocItemView) foregroundList(index).getChildAt(0);
        assertEquals("Capital letters", section.titleView.getText().toString());
        section.titleView.performClick();
        PageViewActivity opened = (PageViewActivity) Readers.start(shadowOf(index).getNextStartedActivity());
        // The section's click opens a reader at page position 3, whose text holds the section
        // heading followed by its first line.
        assertEquals(3, opened.pageView.getCurrentPagePos());
        assertTrue(opened.pageView.getText().toString().contains("Capital letters\nA capital letter begins"));
    }

    @Test
    public void pageMarkIsListedAndOpensItsPage() throws Exception {
        PageViewActivity reader = (PageViewActivity) Readers.open("1003_1", Configuration.PageViewType.SINGLE);
        // Two page turns from the start leave the reader at position 2, the page that gets the
        // mark.
        reader.pageSwitcher.showNextPage(PageSwitcher.Orientation.HORIZONTAL);
        reader.pageSwitcher.showNextPage(PageSwitcher.Orientation.HORIZONTAL);
        reader.bookmarkIcon.performClick();
        int markId = reader.bookmarkId;
        // A positive id shows that the icon's click saved a mark.
        assertTrue(markId > 0);

        BookIndexActivity index = openIndex(reader);
        ((TabLayout) index.findViewById(R.id.book_index_tabs)).getTabAt(1).select();
        Readers.settle();
        ListView marks = index.findViewById(R.id.page_mark_list);
        int position = -1;
        // The list may hold other marks, so the new one is found by its id; the last match wins,
        // and position stays -1 if none matches.
        for (int i = 0; i < marks.getCount(); i++) {
            if (((PageMark) marks.getItemAtPosition(i)).getId() == markId) {
                position = i;
            }
        }
        PageMarkItemView mark = (PageMarkItemView) marks.getChildAt(position);
        // The number ends in the Persian digit three, the page number of position 2.
        assertTrue(mark.numberView.getText().toString().endsWith("۳"));
        assertTrue(mark.titleView.getText().toString().contains("A phoneme is"));
        // The item's click starts a reader at the marked page, position 2.
        marks.performItemClick(mark, position, 0);
        Intent open = shadowOf(index).getNextStartedActivity();
        reader = (PageViewActivity) Readers.start(open);
        assertEquals(2, reader.pageView.getCurrentPagePos());
        assertTrue(reader.pageView.getText().toString().startsWith("Chapter 1: The Alphabet"));

        // the icon of a marked page removes its mark
        reader.bookmarkIcon.performClick();
        // The lookup by page 2, the chapter title and "3" then finds no mark and returns -1.
        assertEquals(-1, LibraryDataProvider.getInstance().getPageMarkId("1003_1", 2, "Chapter 1: The Alphabet", "3"));
    }
}
