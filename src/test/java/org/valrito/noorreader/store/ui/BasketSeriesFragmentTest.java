/*
 * Opens a store package link from a StoreActivity, builds the SeriesActivity that the link
 * started, and takes the BasketSeriesFragment at page 0 of its pager. The tests then drive its
 * bottom bar. The paid package 7001 must ask a guest to sign in before any payment, and the free
 * package 7002 must start downloads of its books. Sign-in is simulated by setting INoorAccount's
 * visitorId directly.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.store.StoreService;

import unnamed.OrderItem;
import unnamed.SliderItemClickListener;
import unnamed.PersianTextUtils;

/** A package of the store as a basket (SeriesActivity with BasketSeriesFragment): buy all, download all. */
@RunWith(StubServerRunner.class)
public class BasketSeriesFragmentTest {

    @After
    public void signOut() {
        // Blanks the account singleton's visitorId, so a signed-in state does not leak into later
        // tests.
        INoorAccount.getInstance().visitorId = "";
    }

    @Test
    public void aPaidPackageIsBoughtWholeOnceSignedIn() throws Exception {
        BasketSeriesFragment basket = open("noorreader://package/7001");
        assertEquals("Poetry Pack", basket.getActivity().getTitle().toString());
        // The bar's text is the title plus the book count and size, passed through
        // PersianTextUtils.localize, so the expected value goes through the same localizer.
        assertEquals("Poetry Pack\n" + PersianTextUtils.localize("2 books, 401 kB", -1), basket.bottomBar.commentView.getText().toString());
        // A paid package offers buy, not download.
        assertEquals(View.GONE, basket.bottomBar.downloadAllButton.getVisibility());

        // a guest is asked to sign in first
        basket.bottomBar.buyAllButton.performClick();
        // A guest's buy shows a sign-in dialog and starts no payment.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Ui.started(basket.getActivity(), PaymentActivity.class));

        // signed in: the store's person token is the account's visitor id, as sign-in leaves it
        INoorAccount.getInstance().visitorId = StoreService.getInstance().fetchPersonToken("reader").getData();
        basket.bottomBar.buyAllButton.performClick();
        Intent pay = Ui.started(basket.getActivity(), PaymentActivity.class);
        // The order travels as a serializable list, and its first item carries the package id
        // 7001.
        List<?> order = (List<?>) pay.getSerializableExtra("order_list");
        assertEquals(7001, ((OrderItem) order.get(0)).getId());
        // the package's own price, not a credit package's of the same id
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        assertTrue(PaymentActivityTest.choice(payment).priceText.getText().toString()
                .contains(PersianTextUtils.formatNumber("18,000", -1)));
    }

    @Test
    public void aFreePackageIsDownloadedWhole() throws Exception {
        BasketSeriesFragment basket = open("noorreader://package/7002");
        // A free package hides buy and offers only download.
        assertEquals(View.GONE, basket.bottomBar.buyAllButton.getVisibility());
        basket.bottomBar.downloadAllButton.performClick();
        // Waits on 1005_1, then checks 1002_1 without waiting, so 1002_1 must reach DOWNLOAD no
        // later than 1005_1.
        Await.until("the download", () -> ReaderApp.getBookService().getBookContext("1005_1").isInState(BookStateType.DOWNLOAD));
        assertTrue(ReaderApp.getBookService().getBookContext("1002_1").isInState(BookStateType.DOWNLOAD));
    }

    private static BasketSeriesFragment open(String link) throws Exception {
        Activity from = Robolectric.setupActivity(StoreActivity.class);
        // openLink only starts an activity, which Robolectric records. The SeriesActivity is then
        // built from that recorded intent.
        SliderItemClickListener.openLink(from, link);
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class,
                Ui.started(from, SeriesActivity.class)).setup().get();
        // instantiateItem asks the pager's adapter for the fragment at position 0, the basket
        // page.
        BasketSeriesFragment basket = (BasketSeriesFragment) activity.viewPager.getAdapter()
                .instantiateItem(activity.viewPager, 0);
        // Both packages hold two books, so the basket is ready once its series is loaded and its
        // adapter lists two items.
        Await.until("the basket", () -> basket.bookSeries != null && basket.adapter.getItemCount() == 2);
        return basket;
    }
}
