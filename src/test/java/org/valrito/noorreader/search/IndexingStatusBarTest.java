/*
 * Tests the library's indexing status bar against the real book service. Before each test the
 * Indexer and IndexManager singletons are dropped and the main looper is idled, so new ones are
 * built, and the book service is fetched. showTheBar imports a volume and opens the library.
 * indexBook saves a titled book record so that it gets an index job. One test lets that job fail
 * for a volume not yet imported, checks the bar's counts and texts, then imports the volume and
 * retries; the other sets two failed states directly and clears them.
 */
package org.valrito.noorreader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.bookserivce.IndexManager;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.noorreader.view.IndexingStatusItemView;

import unnamed.BookContext;

/**
 * The indexing status strip of the library screen: the books whose indexing failed, their errors,
 * retry and clear.
 */
@RunWith(StubServerRunner.class)
public class IndexingStatusBarTest {
    private Activity activity;
    private IndexingStatusBar bar;
    private BookService service;

    @Before
    public void freshIndexer() {
        // Nulling both singletons makes the next use create new ones, so no earlier test's indexer
        // is reused.
        Indexer.instance = null;
        IndexManager.instance = null;
        // Runs main-thread work already posted before the service is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        service = ReaderApp.getBookService();
    }

    @After
    public void closeScreens() {
        Launcher.close();
    }

    /** The bar of the library, which the launcher opens once the volume is in it. */
    private void showTheBar(String docId) throws Exception {
        TestBooks.importBook(docId);
        activity = Launcher.start();
        bar = activity.findViewById(R.id.indexing_status_bar);
    }

    /** A book of the record that gets an index job (as the service's first start gives each). */
    private BookContext indexBook(String docId, String title) {
        // Setting the title and saving the record is what puts the book in line for indexing.
        BookContext book = service.getBookContext(docId);
        book.setTitle(title);
        book.save();
        return book;
    }

    @Test
    public void failedBookIsListedWithItsErrorAndRetried() throws Exception {
        showTheBar("1001_1");
        // not in the library yet: its indexing fails
        BookContext book = indexBook("1003_1", "Lessons in Grammar");
        // The failure comes back from the index job asynchronously, hence the wait.
        Await.until("the failed book", () -> bar.getFailedCount() == 1);
        assertEquals(View.VISIBLE, bar.failIcon.getVisibility());
        assertEquals(View.VISIBLE, bar.listHeaderView.getVisibility());
        // The header shows the failed count as a Persian digit, followed by the unindexed books
        // label.
        assertEquals("\u06f1 " + activity.getString(R.string.unindexed_books), bar.listHeaderText.getText().toString());
        assertEquals(activity.getString(R.string.tap_to_retry_failed_items), bar.statusText.getText().toString());
        IndexingStatusItemView row = row(0);
        assertEquals("Lessons in Grammar", row.titleView.getText().toString());
        // an error without a message of its own shows none
        assertEquals(View.GONE, row.statusView.getVisibility());

        // The volume is imported before the retry, so this time the index job has a file to work
        // on.
        TestBooks.importBook("1003_1");
        row.getRetryButton().performClick();
        // the bar hears the end after the book's own state does
        Await.until("the index", () -> service.getBookContext("1003_1").isReady() && bar.statusText.getText().length() == 0);
        assertTrue(book.hasIndex());
        assertEquals(0, bar.getFailedCount());
        // Once nothing has failed, the bar uses INVISIBLE rather than GONE, so these views keep
        // their layout space.
        assertEquals(View.INVISIBLE, bar.failIcon.getVisibility());
        assertEquals(View.INVISIBLE, bar.listHeaderView.getVisibility());
        assertEquals("", bar.statusText.getText().toString());
    }

    @Test
    public void clearingDropsTheFailedBooks() throws Exception {
        showTheBar("1003_1");
        // Both books get a failed INDEX state set directly, with INVALID_DATA, rather than through
        // a real index job.
        for (String docId : new String[] {"1001_1", "1003_2"}) {
            BookContext book = service.getBookContext(docId);
            book.setTitle(docId);
            book.setState(BookState.create(DocFormat.MBK, BookStateType.INDEX, BookState.Status.FAIL,
                    ErrorType.INVALID_DATA, true, new Date()));
        }
        // After setting states directly, refreshList rebuilds the list from the service before
        // anything is counted.
        bar.refreshList();
        assertEquals(2, bar.getFailedCount());
        // Unlike the first test's error, INVALID_DATA has a message of its own,
        // error_invalid_data.
        assertEquals(activity.getString(R.string.error_invalid_data), row(1).statusView.getText().toString());

        bar.clearButton.performClick();
        // Idling lets any work the clear posts run before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bar.listAdapter.getCount());
        assertEquals(0, service.getIndexPendingBooks().size());
        // Clearing resets the book's state to IDLE rather than removing the book record.
        assertEquals(BookState.Status.IDLE, service.getBookContext("1001_1").getState().getStatus());
    }

    /**
     * Builds the row straight from the adapter with no convert view, so it does not depend on what
     * the list has laid out.
     */
    private IndexingStatusItemView row(int position) {
        return (IndexingStatusItemView) bar.listAdapter.getView(position, null, bar.listView);
    }
}
