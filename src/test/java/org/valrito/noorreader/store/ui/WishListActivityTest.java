/*
 * Adds books to the wish list from their store pages, opened from the screen the Launcher starts.
 * It then opens WishListActivity from the drawer's menu and reads each tab's BasketSeriesFragment
 * adapter. The tabs are all, to buy, and ready. A second start through the Launcher then removes a
 * book and checks the list again. Configuration's wish list count is checked alongside the
 * screens.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;

import unnamed.DrawerActivity;

/**
 * The wish list: books put in it from their store pages are listed in the wish list screen of the
 * drawer, by whether they are still to buy; a book taken out of it leaves the list.
 */
@RunWith(StubServerRunner.class)
public class WishListActivityTest {

    @After
    public void closeScreens() {
        // Closes the screens the Launcher opened, so each test begins from a fresh start.
        Launcher.close();
    }

    @Test
    public void listsTheBooksWishedOnTheirPagesAndDownloadsThoseReady() throws Exception {
        // the store, which the launcher opens while the library is empty
        DrawerActivity store = (DrawerActivity) Launcher.start();
        // Lessons in Grammar (to buy) and Notes on Logic (free)
        wish(BookDetailActivityTest.bookPage(store, "Lessons in Grammar"), "Add to wish list", "Remove from wish list");
        wish(BookDetailActivityTest.bookPage(store, "Notes on Logic"), "Add to wish list", "Remove from wish list");
        // Two wished books give a stored count of 2.
        assertEquals(2, Configuration.getInstance().getWishlistCount());

        WishListActivity activity = wishList(store);
        // The wait covers all three tabs at once: two books in all, one to buy and one ready.
        Await.until("the wish list", () -> tab(activity, 0).adapter.getItemCount() == 2 && tab(activity, 1).adapter.getItemCount() == 1
                && tab(activity, 2).adapter.getItemCount() == 1);
        assertEquals(List.of("Lessons in Grammar", "Notes on Logic"), titles(tab(activity, 0)));
        assertEquals(List.of("Lessons in Grammar"), titles(tab(activity, 1)));
        assertEquals(List.of("Notes on Logic"), titles(tab(activity, 2)));

        // to buy: buy all; ready: download all, which hands the book to the book service
        assertEquals(View.VISIBLE, tab(activity, 1).bottomBar.buyAllButton.getVisibility());
        BasketSeriesFragment ready = tab(activity, 2);
        // The ready tab hides buy all, and its download all is clicked next.
        assertEquals(View.GONE, ready.bottomBar.buyAllButton.getVisibility());
        ready.bottomBar.downloadAllButton.performClick();
        // After the click, the book service's context for this key must be in the DOWNLOAD state.
        assertTrue(ReaderApp.getBookService().getBookContext("1005_1").isInState(BookStateType.DOWNLOAD));

        // on a later start, the page of a wished book (as the store reports it) takes it out
        Launcher.close();
        DrawerActivity later = (DrawerActivity) Launcher.start();
        // On this page the button already offers removal, and after the click the stored count
        // drops to 1.
        wish(BookDetailActivityTest.bookPage(later, "Lessons in Grammar"), "Remove from wish list", "Add to wish list");
        assertEquals(1, Configuration.getInstance().getWishlistCount());
        WishListActivity after = wishList(later);
        Await.until("the wish list", () -> tab(after, 0).adapter.getItemCount() == 1);
        assertEquals(List.of("Notes on Logic"), titles(tab(after, 0)));
    }

    /** Taps the page's wish list action, labelled action, until it offers the opposite one. */
    private static void wish(StoreItemPlanarView page, String action, String opposite) {
        assertEquals(action, page.tertiaryButton.getText().toString());
        page.tertiaryButton.performClick();
        // The helper waits until the label flips to the opposite action, which marks the server's
        // answer. contentEquals compares the CharSequence directly.
        Await.until("the wish list's answer", () -> opposite.contentEquals(page.tertiaryButton.getText()));
    }

    private static WishListActivity wishList(DrawerActivity from) {
        ((NavigationView) from.getDrawer().sliderView).getMenu().performIdentifierAction(R.id.nav_wishlist, 0);
        return Launcher.follow(from, WishListActivity.class);
    }

    private static BasketSeriesFragment tab(WishListActivity activity, int tab) {
        // Returns the fragment that the pager's adapter holds for that tab.
        return (BasketSeriesFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, tab);
    }

    private static List<String> titles(BasketSeriesFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            titles.add(fragment.adapter.getItem(i).getTitle());
        }
        return titles;
    }
}
