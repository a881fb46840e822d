/*
 * Tests the store's list pages and the loader behind them. open clicks a store home button and
 * builds the list activity from the intent the store started. It waits for the entry text, climbs
 * to that entry's row and clicks it. It then checks the extras and action bar title of the
 * SeriesActivity that opens, and tears both activities down. A further test checks that a loaded
 * list keeps pull-to-refresh enabled. Another test checks that an AsyncLoader reset during a load
 * keeps its newer load running when the old page comes back.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.app.GeneralDynamicFragment;

import unnamed.AsyncLoader;
import unnamed.LoaderResult;

/** The store's list pages, opened from the store home: each lists its entries and opens one's books. */
@RunWith(StubServerRunner.class)
public class StoreListActivityTest {

    @Test
    public void listsEachPageAndOpensAnEntry() throws Exception {
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        // Each call gives the button, the entry text to find in its list, the expected series kind
        // and the id passed as a string.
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
        // A view showing Poetry appears only after the first page of subjects has loaded.
        Await.until("the list", () -> Ui.find(list.getWindow().getDecorView(), "Poetry") != null);
        // Only swipeRefresh is read, so the fragment's type arguments are left as wildcards.
        GeneralDynamicFragment<?, ?> fragment = (GeneralDynamicFragment<?, ?>)
                list.getSupportFragmentManager().findFragmentById(R.id.frameLayoutList);
        assertTrue("pull-to-refresh is on", fragment.swipeRefresh.isEnabled());
    }

    /** A refresh while a page is on its way (as the list's adapter resets and starts its loader). */
    @Test
    public void aPageThatArrivesAfterARefreshLeavesTheNewLoadRunning() throws Exception {
        // Set by the first load, the only one whose page size is not 10.
        AtomicBoolean oldPageLoaded = new AtomicBoolean();
        // Holds the second load inside loadPage until the end, so it is still running when
        // checked.
        CountDownLatch release = new CountDownLatch(1);
        AsyncLoader<String> loader = new AsyncLoader<String>(RuntimeEnvironment.getApplication()) {
            @Override
            public LoaderResult<String> loadPage(int offset, int pageSize) {
                // The load started after the reset asks for 10 entries and blocks on release; any
                // other size is the first load, which returns at once.
                if (pageSize == 10) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                } else {
                    oldPageLoaded.set(true);
                }
                // The page is pageSize copies of the same string, for example ten "entry" strings
                // for the second load.
                return new LoaderResult<>(Collections.nCopies(pageSize, "entry"));
            }
        };
        loader.forceLoad();
        // reset comes while the first load may still be on its way, so its page arrives after the
        // new load has begun.
        loader.reset();
        loader.pageSize = 10;
        loader.forceLoad();
        // Waits until the stale first load has produced its page.
        Await.until("the old page", oldPageLoaded::get);
        // Gives the background thread time to hand its stale result on before the main looper runs
        // what was posted to it.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // The stale page's arrival must not clear the running flag of the newer load.
        assertTrue("the new load still runs", loader.running);
        // Lets the blocked second load finish so its thread does not stay waiting after the test.
        release.countDown();
    }

    private static void open(StoreActivity store, int button, String entry, SeriesActivity.SeriesMaster master,
                             String id) throws Exception {
        store.findViewById(button).performClick();
        ActivityController<StoreListActivity> controller = Robolectric.buildActivity(StoreListActivity.class,
                Ui.started(store, StoreListActivity.class)).setup();
        View root = controller.get().getWindow().getDecorView();
        Await.until("the list", () -> Ui.find(root, entry) != null);
        View row = Ui.find(root, entry);
        // Ui.find returns the view showing the text; the row is its ancestor that sits directly in
        // the RecyclerView, and the click goes to that row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent series = Ui.started(controller.get(), SeriesActivity.class);
        // The list passes the series kind as a serializable extra under "category" and the id as a
        // string under "master_id".
        assertEquals(master, series.getSerializableExtra("category"));
        assertEquals(id, series.getStringExtra("master_id"));
        ActivityController<SeriesActivity> opened = Robolectric.buildActivity(SeriesActivity.class, series).setup();
        assertEquals(entry, opened.get().getSupportActionBar().getTitle().toString());
        // Both activities are torn down so the next call on the same store starts with a fresh
        // list.
        opened.pause().stop().destroy();
        controller.pause().stop().destroy();
    }
}
