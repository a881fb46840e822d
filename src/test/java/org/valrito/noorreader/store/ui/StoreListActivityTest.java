/*
 * Checks the store's list pages, reached from the buttons of StoreActivity. For each page it
 * builds the StoreListActivity the button started and waits for a named entry. It then taps that
 * entry's row and checks the SeriesActivity intent: its category and its master_id. Each opened
 * screen is torn down before the next button is tried on the same store.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.app.GeneralDynamicFragment;

/** The store's list pages, opened from the store home: each lists its entries and opens one's books. */
@RunWith(StubServerRunner.class)
public class StoreListActivityTest {

    @Test
    public void listsEachPageAndOpensAnEntry() throws Exception {
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        // Each line pairs a home button with an entry and the series it should open. For example,
        // Poetry in subjects gives category SUBJECT and master_id "4001".
        open(store, R.id.store_subjects, "Poetry", SeriesActivity.SeriesMaster.SUBJECT, "4001");
        open(store, R.id.store_authors, "Hafez Noori", SeriesActivity.SeriesMaster.AUTHOR, "2001");
        open(store, R.id.store_collections, "Classics Collection", SeriesActivity.SeriesMaster.COLLECTION, "5001");
        open(store, R.id.store_packages, "Poetry Pack", SeriesActivity.SeriesMaster.PACKAGE, "7001");
    }

    @Test
    public void aLoadedListCanStillBePulledToRefresh() throws Exception {
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        store.findViewById(R.id.store_subjects).performClick();
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class,
                Ui.started(store, StoreListActivity.class)).setup().get();
        Await.until("the list", () -> Ui.find(list.getWindow().getDecorView(), "Poetry") != null);
        GeneralDynamicFragment<?, ?> fragment = (GeneralDynamicFragment<?, ?>)
                list.getSupportFragmentManager().findFragmentById(R.id.frameLayoutList);
        // The list is already loaded here, and swipe to refresh must still be enabled.
        assertTrue("pull-to-refresh is on", fragment.swipeRefresh.isEnabled());
    }

    private static void open(StoreActivity store, int button, String entry, SeriesActivity.SeriesMaster master,
                             String id) throws Exception {
        store.findViewById(button).performClick();
        ActivityController<StoreListActivity> controller = Robolectric.buildActivity(StoreListActivity.class,
                Ui.started(store, StoreListActivity.class)).setup();
        View root = controller.get().getWindow().getDecorView();
        Await.until("the list", () -> Ui.find(root, entry) != null);
        View row = Ui.find(root, entry);
        // Ui.find yields the text view. Climbing parents up to the direct child of the
        // RecyclerView reaches the row item, whose click opens the entry.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent series = Ui.started(controller.get(), SeriesActivity.class);
        assertEquals(master, series.getSerializableExtra("category"));
        assertEquals(id, series.getStringExtra("master_id"));
        ActivityController<SeriesActivity> opened = Robolectric.buildActivity(SeriesActivity.class, series).setup();
        // The series screen's title equals the entry tapped, so the name travels with the intent.
        assertEquals(entry, opened.get().getSupportActionBar().getTitle().toString());
        // Both controllers are destroyed, which closes their screens before open is called again
        // with the same store.
        opened.pause().stop().destroy();
        controller.pause().stop().destroy();
    }
}
