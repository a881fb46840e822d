package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;

import unnamed.LibraryViewUtils;
import unnamed.StringUtils2;

/** A store book's page (StoreItemPlanarView), opened from a book of the store home. */
@RunWith(StubServerRunner.class)
public class BookDetailActivityTest {

    @After
    public void closeScreens() {
        Launcher.close();
    }

    @Test
    public void showsAPaidBookWithItsVolumesSampleAndBuy() throws Exception {
        // from the launcher, which opens the store while the library is empty
        StoreActivity store = (StoreActivity) Launcher.start();
        View storeRoot = store.getWindow().getDecorView();
        Await.until("the store home", () -> Ui.find(storeRoot, "Lessons in Grammar") != null);
        View book = Ui.find(storeRoot, "Lessons in Grammar");
        while (book.getTag(R.id.tag_viewHolder) == null) {
            book = (View) book.getParent();
        }
        book.performClick();
        StoreItemPlanarView view = open(Ui.started(store, BookDetailActivity.class));
        assertTrue(view.titleView.getText().toString().startsWith("Lessons in Grammar - "));
        assertEquals("Ali Karimi", view.authorView.getText().toString());
        assertEquals(2, view.bookShelf.container.getChildCount());
        assertEquals(View.VISIBLE, view.bookShelf.getVisibility());

        assertEquals("Sample", view.primaryButton.getText().toString());
        view.primaryButton.performClick();
        // the continuous page view is the default setting
        Intent sample = Ui.started(view.getActivity(), SampleScrollViewActivity.class);
        assertEquals("1003_1", sample.getStringExtra("doc_id"));

        // a guest's Buy asks to sign in first, with the app's own button texts
        assertEquals("Buy", view.secondaryButton.getText().toString());
        view.secondaryButton.performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel", login.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertNull(Ui.started(view.getActivity(), PaymentActivity.class));

        // signed in (the account's visitor id, as sign-in leaves it), the order costs the store's price
        INoorAccount.getInstance().visitorId = StoreService.getInstance().fetchPersonToken("reader").getData();
        view.secondaryButton.performClick();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                Ui.started(view.getActivity(), PaymentActivity.class)).setup().get();
        assertTrue(PaymentActivityTest.choice(payment).priceText.getText().toString()
                .contains(StringUtils2.formatNumber("25,000", -1)));

        // a volume of the shelf not bought is bought first, and kept to download after the payment
        view.bookShelf.container.getChildAt(1).performClick();
        assertNotNull(Ui.started(view.getActivity(), PaymentActivity.class));
        assertEquals("1003_2", view.bookShelf.pendingSale.getDocId());
    }

    @Test
    public void aFreeBookIsHandedToTheBookServiceToDownload() throws Exception {
        Activity from = Robolectric.setupActivity(StoreActivity.class);
        LibraryViewUtils.openBookDetail(from, "1002", 0);
        StoreItemPlanarView view = open(Ui.started(from, BookDetailActivity.class));
        assertEquals("Free", view.statusView.getText().toString());
        assertEquals("Download", view.secondaryButton.getText().toString());

        view.secondaryButton.performClick();
        assertTrue(ReaderApp.getBookService().getBookContext("1002_1").isInState(BookStateType.DOWNLOAD));
    }

    @Test
    public void aBookTheStoreDoesNotHaveClosesThePage() throws Exception {
        Activity from = Robolectric.setupActivity(StoreActivity.class);
        LibraryViewUtils.openBookDetail(from, "7777", 0);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class,
                Ui.started(from, BookDetailActivity.class)).setup().get();
        Await.until("the page to close", activity::isFinishing);
    }

    private static StoreItemPlanarView open(Intent intent) {
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        StoreItemPlanarView view = (StoreItemPlanarView) activity.getSupportFragmentManager().getFragments().get(0);
        Await.until("the book's details", () -> view.storeItem != null);
        return view;
    }
}
