/*
 * Runs a search from the store's search bar and checks StoreSearchActivity. Results are found by
 * text under the decor view. A second query on the same screen must replace the first query's
 * results. Switching the search type to authors lists authors, and tapping one starts a
 * SeriesActivity for that author.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.search.SearchType;

/** A search from the store's search bar: the books whose title or author holds the query. */
@RunWith(StubServerRunner.class)
public class StoreSearchActivityTest {

    @Test
    public void showsTheBooksTheQueryFinds() throws Exception {
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        // Submitting the query starts the search screen, which Ui.started then picks up.
        store.searchView.setQuery("noori", true);
        StoreSearchActivity activity = Robolectric.buildActivity(StoreSearchActivity.class,
                Ui.started(store, StoreSearchActivity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        // One expected result is awaited. The other is then checked without waiting, and a book
        // not by that author must be absent.
        Await.until("the results", () -> Ui.find(root, "Stars over the Desert") != null);

        // both books of the author "Hafez Noori", and no other; the tab counts them (in Persian digits)
        assertNotNull(Ui.find(root, "The Garden of Truth"));
        assertTrue(Ui.find(root, "The Book of Travels") == null);
        assertEquals("Store (\u06f2)", activity.tabLayout.getTabAt(0).getText().toString());

        // a new query on the same screen loads its own results
        activity.searchView.setQuery("paper", true);
        Await.until("the new results", () -> Ui.find(root, "A Short History of Paper") != null);
        // The earlier result must be gone, not merely joined by the new one.
        assertFalse(Ui.texts(root).contains("Stars over the Desert"));

        // a search of authors lists the authors, each leading to their books
        activity.searchView.setSearchType(SearchType.BOOK_AUTHOR);
        activity.searchView.setQuery("sadeghi", true);
        Await.until("the authors", () -> Ui.find(root, "Maryam Sadeghi") != null);
        View author = Ui.find(root, "Maryam Sadeghi");
        // The loop climbs from the text up to the RecyclerView's row, which holds the click
        // listener.
        while (!(author.getParent() instanceof RecyclerView)) {
            author = (View) author.getParent();
        }
        author.performClick();
        Intent books = Ui.started(activity, SeriesActivity.class);
        assertEquals(SeriesActivity.SeriesMaster.AUTHOR, books.getSerializableExtra("category"));
        // The author row opens an AUTHOR series whose master_id is "2002".
        assertEquals("2002", books.getStringExtra("master_id"));
    }
}
