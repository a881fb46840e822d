package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.loader.WishingListActionTask;
import org.valrito.noorreader.store.model.SeriesFilter;
import org.valrito.noorreader.store.model.WishingListType;

import unnamed.BookManager;

/**
 * The wish list: books put in it with WishingListActionTask (no screen of the app starts the task)
 * are listed in the wish list screen of the drawer, by whether they are still to buy.
 */
@RunWith(StubServerRunner.class)
public class WishListActivityTest {

    @Test
    public void listsTheWishedBooksAndDownloadsThoseReady() throws Exception {
        // Lessons in Grammar (to buy) and Notes on Logic (free)
        List<BookManager> books = StoreService.getInstance().searchBooks(0, 10,
                new SeriesFilter().addFilter(SeriesFilter.Filter.SUBJECTS, "4003"), false).getData();
        for (BookManager book : books) {
            run(new WishingListActionTask(book, WishingListActionTask.Action.ADD_TO_WISING_LIST));
        }
        assertEquals(2, Configuration.getInstance().getWishlistCount());

        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        ((NavigationView) store.getDrawer().sliderView).getMenu().performIdentifierAction(R.id.nav_wishlist, 0);
        WishListActivity activity = Robolectric.buildActivity(WishListActivity.class,
                Ui.started(store, WishListActivity.class)).setup().get();
        Await.until("the wish list", () -> tab(activity, 0).adapter.getItemCount() == 2 && tab(activity, 1).adapter.getItemCount() == 1
                && tab(activity, 2).adapter.getItemCount() == 1);
        assertEquals(List.of("Lessons in Grammar", "Notes on Logic"), titles(tab(activity, 0)));
        assertEquals(List.of("Lessons in Grammar"), titles(tab(activity, 1)));
        assertEquals(List.of("Notes on Logic"), titles(tab(activity, 2)));

        // to buy: buy all; ready: download all, which hands the book to the book service
        assertEquals(View.VISIBLE, tab(activity, 1).bottomBar.buyAllButton.getVisibility());
        BasketSeriesFragment ready = tab(activity, 2);
        assertEquals(View.GONE, ready.bottomBar.buyAllButton.getVisibility());
        ready.bottomBar.downloadAllButton.performClick();
        assertTrue(ReaderApp.getBookService().getBookContext("1005_1").isInState(BookStateType.DOWNLOAD));

        run(new WishingListActionTask(books.get(0), WishingListActionTask.Action.REMOVE_FROM_WISHING_LIST));
        assertEquals(1, Configuration.getInstance().getWishlistCount());
        assertEquals(List.of("Notes on Logic"), titles(StoreService.getInstance()
                .fetchMyBooks(WishingListType.ALL, 0, 10).getData()));
    }

    private static void run(WishingListActionTask task) {
        task.execute();
        Await.until("the task", () -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static BasketSeriesFragment tab(WishListActivity activity, int tab) {
        return (BasketSeriesFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, tab);
    }

    private static List<String> titles(BasketSeriesFragment fragment) {
        List<BookManager> books = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            books.add(fragment.adapter.getItem(i));
        }
        return titles(books);
    }

    private static List<String> titles(List<BookManager> books) {
        List<String> titles = new ArrayList<>();
        for (BookManager book : books) {
            titles.add(book.getTitle());
        }
        return titles;
    }
}
