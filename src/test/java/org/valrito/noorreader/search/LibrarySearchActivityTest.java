/*
 * Robolectric tests of the library search screen. The volumes are pushed through the book
 * service's import state by importAndIndex until their index step completes. A content search is
 * followed end to end: a SearchTextAction fired from a host activity, one merged row per book, the
 * search history, the intent that opens the reader, and the hit positions held by Formatter. Other
 * tests cover the series and subject filters, the title and author spinner, and SearchIndex
 * queried directly by find, both after a volume is deleted and with + and - terms. Before and
 * After turn device-like spinner selection on and off around each test.
 */
package org.valrito.noorreader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;

import unnamed.Book;
import unnamed.BookContext;
import unnamed.DbSection;
import unnamed.Formatter;
import unnamed.ImportState;
import unnamed.SearchHistoryItem;
import unnamed.SearchIndex;
import unnamed.SearchResult;
import unnamed.SearchTextAction;

/** The library search: books imported and indexed by the book service, searched by content, title and author. */
@RunWith(StubServerRunner.class)
public class LibrarySearchActivityTest {

    /** Imports the volume as the file explorer does; the import job hands it on to the index job. */
    public static void importAndIndex(String... docIds) throws Exception {
        // The form without an ownership imports each volume as purchased.
        importAndIndex(Ownership.PURCHASED, docIds);
    }

    /** Imports the volume with the ownership given, as the book service's import job does. */
    public static void importAndIndex(Ownership ownership, String... docIds) throws Exception {
        // The book service comes up asynchronously, so the test waits for it before asking for any
        // book context.
        Await.until("the book service", () -> ReaderApp.getBookService() != null);
        TestBooks.registerStorage();
        for (String docId : docIds) {
            BookContext book = ReaderApp.getBookService().getBookContext(docId);
            book.setUri(TestBooks.archive(docId).getAbsolutePath());
            book.setOwnership(ownership);
            ImportState state = new ImportState();
            book.setState(state);
            state.start();
            // The volumes are handled one after another; each is ready only when its import has
            // moved on to the INDEX state and that state reports COMPLETE.
            Await.until("the index of " + docId, () -> book.isInState(BookStateType.INDEX)
                    && book.getState().getStatus() == BookState.Status.COMPLETE);
        }
    }

    /** A spinner tells of its selection at its next layout, as on a device (Robolectric: at once). */
    @Before
    public void selectAsADevice() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void selectAsRobolectric() {
        // Clearing the property restores Robolectric's own spinner behaviour for other tests;
        // Launcher.close then runs after every test in this class.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        Launcher.close();
    }

    static LibrarySearchActivity start(Intent intent) {
        return Robolectric.buildActivity(LibrarySearchActivity.class, intent).setup().get();
    }

    static ListView results(Activity activity) {
        // Results count as ready only when the progress bar exists and is GONE; a bar that is
        // missing or still visible keeps the wait going.
        Await.until("the search", () -> activity.findViewById(R.id.progress_bar) != null
                && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return activity.findViewById(R.id.results_list);
    }

    static String row(ListView list, int position) {
        // With no view to recycle, getView builds a fresh row, and the test reads its title view.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void findsTheBookThatHoldsAWordAndOpensItsFirstHitInTheReader() throws Exception {
        importAndIndex("1003_1", "1003_2");
        Activity host = Robolectric.setupActivity(Activity.class);
        SearchTextAction action = new SearchTextAction(host);
        action.text = "alphabet";
        action.execute();
        // The action only starts the search screen; the test builds that screen from the intent it
        // captured.
        LibrarySearchActivity activity = start(shadowOf(host).getNextStartedActivity());

        // both volumes hold the word: one row for the book
        ListView list = results(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lessons in Grammar", row(list, 0));
        // A query that found hits is stored in the content-search history.
        assertTrue(Configuration.getInstance().getSearchHistory(SearchType.BOOK_CONTENT)
                .contains(new SearchHistoryItem("alphabet")));

        shadowOf(list).performItemClick(0);
        Await.until("the reader", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("1003_1", reader.getStringExtra("doc_id"));
        // Index 0 asks the reader to open the first hit.
        assertEquals(0, reader.getIntExtra("search_result_index", -1));
        // the reader finds each hit's item by its ItemNo: items 4, 6, 7 of volume 1, item 3 of volume 2
        Formatter hits = Formatter.getInstance();
        assertEquals(4, hits.getTotalResults());
        for (int i = 0; i < hits.getTotalResults(); i++) {
            Book book = LibraryDataProvider.getInstance().openDocument(hits.getDocIdAt(i));
            // Each hit's item reference is resolved within its own volume, and that item's content
            // must contain the word, ignoring case.
            DbSection item = (DbSection) book.getContentItem(hits.getItemRefAt(i));
            assertTrue(item.getContent(), item.getContent().toLowerCase().contains("alphabet"));
        }

        activity.searchView.setQuery("zebra", true);
        // A query with no hits gives an empty list and is not added to the history.
        assertEquals(0, results(activity).getAdapter().getCount());
        assertTrue(!Configuration.getInstance().getSearchHistory(SearchType.BOOK_CONTENT)
                .contains(new SearchHistoryItem("zebra")));
    }

    @Test
    public void aQueryTypedWithTwoSpacesInARowOpensTheReaderAtItsFirstHit() throws Exception {
        importAndIndex("1003_1");
        // zebra alone finds nothing, yet this query with two spaces in a row still yields one
        // book.
        LibrarySearchActivity activity = start(new Intent().putExtra("search_query", "alphabet  zebra"));
        ListView list = results(activity);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Await.until("the reader", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("1003_1", shadowOf(activity).getNextStartedActivity().getStringExtra("doc_id"));
    }

    @Test
    public void theBookAndSubjectFiltersNarrowTheSearch() throws Exception {
        Launcher.firstStart(); // the subjects of the bundled catalogue
        importAndIndex("1001_1", "1003_1");
        // as the reader of 1001 opens it; the Persian word is typed with Arabic yeh
        LibrarySearchActivity activity = start(new Intent().putExtra("series_id", "1001")
                .putExtra("search_query", "\u062d\u0642\u064a\u0642\u062a"));
        ListView list = results(activity);
        // The series_id extra limits the search to that series, so a single title is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The Garden of Truth", row(list, 0));

        activity.searchView.setQuery("alphabet", true);
        // With the series filter still on, alphabet finds no book.
        assertEquals(0, results(activity).getAdapter().getCount());

        // Clearing first lifts the series restriction before a subject is chosen.
        activity.clearButton.performClick();
        SearchFilterView filters = activity.findViewById(R.id.filter_view);
        // Moving the selection to the end and idling the looper lays out the subject rows, so
        // click can find them among the list's children.
        filters.listView.setSelection(filters.adapter.getCount() - 1); // the subjects, below the screen's end
        shadowOf(Looper.getMainLooper()).idle();
        click(filters, "Language and Logic");
        filters.findViewById(R.id.apply_button).performClick();
        list = results(activity);
        // With only the subject filter applied, alphabet now finds the grammar book.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lessons in Grammar", row(list, 0));
    }

    @Test
    public void theTypeSpinnerSearchesTitlesAndAuthors() throws Exception {
        TestBooks.importBook("1003_1");
        LibrarySearchActivity activity = start(new Intent().putExtra("search_query", "grammar")
                .putExtra("SearchType", SearchType.BOOK_TITLE));
        // Idling lets the title search fill its fragment's list before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView titles = (ListView) activity.findTopFragment().getView();
        assertEquals("Lessons in Grammar", titles.getAdapter().getItem(0));

        // The query is set without submitting; changing the spinner starts the author search once
        // the looper runs.
        activity.searchView.setQuery("karimi", false);
        activity.typeSpinner.setSelection(SearchType.BOOK_AUTHOR.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        ListView authors = (ListView) activity.findTopFragment().getView();
        assertEquals(1, authors.getAdapter().getCount());
        assertEquals("Lessons in Grammar", authors.getAdapter().getItem(0));
    }

    @Test
    public void aVolumeRemovedFromTheLibraryLeavesTheIndex() throws Exception {
        importAndIndex("1003_1", "1003_2");
        // as the library's remove action does
        ReaderApp.getBookService().deleteBook("1003_2", true, true);
        // After the deletion, the word that only the second volume matched finds nothing, while
        // alphabet still finds the first volume.
        assertEquals(0, find("valley").size());
        assertEquals(Arrays.asList("1003_1"), find("alphabet"));
    }

    @Test
    public void aWordMarkedWithPlusMustBeInTheVolumeAndOneWithMinusMustNot() throws Exception {
        importAndIndex("1003_1", "1003_2");
        // alphabet matches both volumes; +valley keeps only the one that holds valley, and -taught
        // drops the one that holds taught.
        assertEquals(Arrays.asList("1003_2"), find("alphabet +valley"));
        assertEquals(Arrays.asList("1003_1"), find("alphabet -taught"));
    }

    /** The documents that hold the word, as the search screen's index finds them. */
    public static List<String> find(String word) throws Exception {
        // search runs on its own thread; joining searchThread waits until hits are set.
        SearchIndex index = new SearchIndex();
        index.search(word, new String[]{"content"}, null);
        index.searchThread.join();
        List<String> docIds = new ArrayList<>();
        // When hits is null, the method returns an empty list.
        if (index.hits != null) {
            for (SearchResult.SearchHit hit : index.hits) {
                // The tests compare each hit's label with a document id.
                docIds.add(hit.label);
            }
        }
        return docIds;
    }

    /** Clicks the filter item that shows label. */
    static void click(View view, String label) {
        // The walk is depth-first over the whole tree, and every TextView with exactly this label
        // is clicked, not just the first one.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), label);
            }
        }
    }
}
