/*
 * Starts the app through SplashActivity with the bundled data marked as loaded, and follows the
 * splash to StoreActivity. The home screen is then checked by reading every text under the decor
 * view in layout order. Offsets from a row's header text locate that row's books. The More button,
 * the Subjects button and a search query are each checked only by the intent they start.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.SplashActivity;

/** The store home: its rows of books from the store, each leading to its list. */
@RunWith(StubServerRunner.class)
public class StoreActivityTest {

    @Test
    public void showsTheStoreRowsAndOpensTheirLists() throws Exception {
        // a later start of the app (the bundled data loaded by the first): the splash leads to the store while the library is empty
        Configuration.getInstance().putPreferenceByKey(ConfigKey.INTERNAL_DATA_LOADED, true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash finishes once it has launched its next screen, so Ui.started can then read
        // that intent.
        Await.until("the splash", splash::isFinishing);
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class,
                Ui.started(splash, StoreActivity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waiting for this header text means the rows from the server have been drawn.
        Await.until("the store home", () -> Ui.find(root, "Best selling") != null);

        List<String> texts = Ui.texts(root);
        int free = texts.indexOf("Most downloaded free");
        // newest first; the free row holds only the free books, most downloaded first
        assertEquals("The Book of Travels", texts.get(texts.indexOf("Newest") + 2));
        // The three texts after that offset hold two free books followed by the next header, so
        // the free row has exactly two books.
        assertEquals(List.of("A Short History of Paper", "Notes on Logic", "Best selling"),
                texts.subList(free + 2, free + 5));

        Ui.find(root, "More").performClick();
        Intent more = Ui.started(activity, SeriesActivity.class);
        assertEquals("noorreader://new/0", more.getDataString());

        Ui.find(root, "Subjects").performClick();
        Intent list = Ui.started(activity, StoreListActivity.class);
        assertEquals(StoreListActivity.StoreListPage.SUBJECT, list.getSerializableExtra("none_series_page"));

        // Passing submit as true fires the query listener, as pressing search would.
        activity.searchView.setQuery("garden", true);
        Intent search = Ui.started(activity, StoreSearchActivity.class);
        assertEquals("garden", search.getStringExtra("SearchQuery"));
    }
}
