/*
 * Indexes both volumes of book 1003, runs the content search for a word the way the search screen
 * does, and opens the paged reader at hit 0. It then presses next through every hit. After each
 * press it waits until the reader holds the hit's volume and the page shows the word, because
 * later hits lie in the second volume and the reader must switch to it. The test ends on the last
 * hit, where next is disabled, and closes the bar.
 */
package org.valrito.noorreader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Readers;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.PageViewActivity;

import unnamed.ContentSearchTask;
import unnamed.Formatter;

/** The reader opened at a content search's first hit steps through the hits with its find bar, into the other volume. */
@RunWith(StubServerRunner.class)
public class FindBarTest {

    /**
     * Lower-cases the page so the check matches the word whatever its case in the book.
     */
    private static String page(PageViewActivity reader) {
        return reader.pageView.getText().toString().toLowerCase();
    }

    @Test
    public void findBarStepsThroughTheHits() throws Exception {
        LibrarySearchActivityTest.importAndIndex("1003_1", "1003_2");
        // SINGLE makes the reader a PageViewActivity, which the cast below relies on.
        Configuration.getInstance().setPageViewType(Configuration.PageViewType.SINGLE);
        // as the content search's OpenResultTask searches and opens the reader
        Formatter hits = Formatter.getInstance();
        hits.searchText = "alphabet";
        // run is called directly on this thread, so the hits are in the Formatter singleton before
        // the reader reads them.
        new ContentSearchTask(hits, Arrays.asList("1003_1", "1003_2")).run();
        PageViewActivity reader = (PageViewActivity) Readers.start(new Intent(RuntimeEnvironment.getApplication(), PageViewActivity.class)
                .putExtra("doc_id", hits.getDocIdAt(0)).putExtra("search_result_index", 0));
        FindBar findBar = reader.findBar;
        Await.until("the first hit", () -> findBar.hasResults());
        assertEquals(View.VISIBLE, reader.findBarSwitcher.getVisibility());
        // At hit 0 there is no earlier hit, so prev starts disabled.
        assertFalse(findBar.prevButton.isEnabled());
        assertTrue(page(reader).contains("alphabet"));

        // Starts at 1 because hit 0 is already shown; with four hits, next is pressed three times.
        for (int i = 1; i < hits.getTotalResults(); i++) {
            findBar.nextButton.performClick();
            // getCurrentResultIndex already points at the new hit after the click, so the wait
            // lasts until the reader has loaded that hit's volume.
            Await.until("the page of the hit", () -> reader.book.getDocId().equals(hits.getDocIdAt(findBar.getCurrentResultIndex()))
                    && page(reader).contains("alphabet"));
        }
        assertEquals(hits.getTotalResults() - 1, findBar.getCurrentResultIndex());
        assertFalse(findBar.nextButton.isEnabled());

        findBar.findViewById(org.valrito.noorreader.R.id.findbar_close).performClick();
        assertEquals(View.GONE, reader.findBarSwitcher.getVisibility());
    }
}
