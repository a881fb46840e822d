/*
 * Tests a store book's detail page against the stub server. bookPage reaches it the way a user
 * does, by finding a title on the store home and clicking its row. open instead builds
 * BookDetailActivity from the intent that LibraryViewUtils started. Both wait for the
 * StoreItemPlanarView to have its storeItem, since the details arrive asynchronously. SignIn
 * changes what Buy, volume taps and comment writing do within one test. bookPage and comment are
 * public for reuse by other tests.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.ui.view.CommentHeaderLayout;
import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;

import unnamed.CommentDialog;
import unnamed.CommentViewHolder;
import unnamed.LibraryViewUtils;
import unnamed.PersianTextUtils;

/** A store book's page (StoreItemPlanarView), opened from a book of the store home, and its comments. */
@RunWith(StubServerRunner.class)
public class BookDetailActivityTest {

    @After
    public void closeScreens() {
        // Calls Launcher.close after every test, so the store and detail screens do not carry into
        // the next one.
        Launcher.close();
    }

    @Test
    public void showsAPaidBookWithItsVolumesSampleAndBuy() throws Exception {
        StoreItemPlanarView view = bookPage("Lessons in Grammar");
        // The title carries a suffix after " - ", so only its start is checked.
        assertTrue(view.titleView.getText().toString().startsWith("Lessons in Grammar - "));
        assertEquals("Ali Karimi", view.authorView.getText().toString());
        // The shelf holds two volumes, one view each, and is shown.
        assertEquals(2, view.bookShelf.container.getChildCount());
        assertEquals(View.VISIBLE, view.bookShelf.getVisibility());

        assertEquals("Sample", view.primaryButton.getText().toString());
        view.primaryButton.performClick();
        // the continuous page view is the default setting
        Intent sample = Ui.started(view.getActivity(), SampleScrollViewActivity.class);
        // The sample opens volume 1003_1, so this book is 1003.
        assertEquals("1003_1", sample.getStringExtra("doc_id"));

        // a guest's Buy asks to sign in first, with the app's own button texts
        assertEquals("Buy", view.secondaryButton.getText().toString());
        view.secondaryButton.performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button's text "Cancel" comes from the app's own strings.
        assertEquals("Cancel", login.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertNull(Ui.started(view.getActivity(), PaymentActivity.class));
        // and so does a guest's tap on a volume not bought
        view.bookShelf.container.getChildAt(1).performClick();
        assertNull(Ui.started(view.getActivity(), PaymentActivity.class));

        // signed in, the order costs the store's price
        SignIn.as("reader", "reader-pass");
        view.secondaryButton.performClick();
        // The payment screen is built from the intent Buy recorded, so its price comes from the
        // order as sent.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                Ui.started(view.getActivity(), PaymentActivity.class)).setup().get();
        assertTrue(PaymentActivityTest.choice(payment).priceText.getText().toString()
                .contains(PersianTextUtils.formatNumber("25,000", -1)));

        // a volume of the shelf not bought is bought first, and kept to download after the payment
        view.bookShelf.container.getChildAt(1).performClick();
        assertNotNull(Ui.started(view.getActivity(), PaymentActivity.class));
        // pendingSale keeps volume 1003_2 so that it can be downloaded once the payment is
        // through.
        assertEquals("1003_2", view.bookShelf.pendingSale.getDocId());
    }

    @Test
    public void listsTheBooksCommentsUnderTheSummaryOfTheirRatings() throws Exception {
        StoreItemPlanarView view = bookPage("The Garden of Truth");
        // newest first; none of another book's
        assertEquals("0912***4567", comment(view, 0).bodyText.getText().toString());
        assertEquals("Sara Reader", comment(view, 1).bodyText.getText().toString());
        // Exactly two rows: the book's own comments.
        assertEquals(2, view.commentAdapter.getItemCount());

        CommentHeaderLayout header = view.commentHeader;
        assertEquals(View.VISIBLE, header.getVisibility());
        // totalText holds the rating 4.0 and averageText the count 2, each through the header's
        // own digit formatting.
        assertEquals(CommentHeaderLayout.toPersianDigits("4.0"), header.totalText.getText().toString());
        assertEquals(CommentHeaderLayout.formatNumber(2), header.averageText.getText().toString());
        // Collects the five per-rating counts in order, from countText1 to countText5, and
        // compares them as one list string whose digits are converted the same way.
        List<String> counts = new ArrayList<>();
        for (TextView count : new TextView[]{header.countText1, header.countText2, header.countText3,
                header.countText4, header.countText5}) {
            counts.add(count.getText().toString());
        }
        assertEquals(CommentHeaderLayout.toPersianDigits("[0, 0, 1, 0, 1]"), counts.toString());
    }

    @Test
    public void aSignedInUsersCommentJoinsTheListAndAGuestIsAskedToSignIn() throws Exception {
        StoreItemPlanarView view = bookPage("The Garden of Truth");
        // Waiting for row 1 makes sure both comments are loaded before the guest tries to write.
        comment(view, 1); // the list as a guest sees it
        View write = view.rootView.findViewById(R.id.comment_write);
        // A guest's tap shows a dialog with the sign-in message and no comment form.
        write.performClick();
        assertNotNull(Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please sign in first."));

        SignIn.as("student", "student-pass");
        write.performClick();
        // Once signed in, the same tap opens a CommentDialog, the comment form.
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        dialog.commentEdit.setText("Worth a second reading.");
        dialog.sendButton.performClick();
        // Sending reloads the list, so it grows to three rows.
        Await.until("the list with the comment", () -> view.commentAdapter.getItemCount() == 3);
        // The sent comment comes first, its text in row 0's cityText, with status
        // COMMENT_NOT_PUBLISHED.
        assertEquals("Worth a second reading.", comment(view, 0).cityText.getText().toString());
        assertEquals(Comment.CommentState.COMMENT_NOT_PUBLISHED, comment(view, 0).comment.getStatus());
    }

    @Test
    public void aFreeBookIsHandedToTheBookServiceToDownload() throws Exception {
        Activity from = Robolectric.setupActivity(StoreActivity.class);
        // openBookDetail records a BookDetailActivity intent for book 1002, which open then
        // builds.
        LibraryViewUtils.openBookDetail(from, "1002", 0);
        StoreItemPlanarView view = open(Ui.started(from, BookDetailActivity.class));
        assertEquals("Free", view.statusView.getText().toString());
        assertEquals("Download", view.secondaryButton.getText().toString());

        view.secondaryButton.performClick();
        // The click itself puts 1002_1 in DOWNLOAD, so it is checked without waiting.
        assertTrue(ReaderApp.getBookService().getBookContext("1002_1").isInState(BookStateType.DOWNLOAD));
    }

    @Test
    public void aBookTheStoreDoesNotHaveClosesThePage() throws Exception {
        Activity from = Robolectric.setupActivity(StoreActivity.class);
        // The store has no book 7777, so once the details fail to load, the page finishes itself.
        LibraryViewUtils.openBookDetail(from, "7777", 0);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class,
                Ui.started(from, BookDetailActivity.class)).setup().get();
        Await.until("the page to close", activity::isFinishing);
    }

    /** The page of a book of the store home, opened from the launcher by a click on the book. */
    public static StoreItemPlanarView bookPage(String title) {
        return bookPage(Launcher.start(), title);
    }

    /** The page of a book of the store home, opened by a click on the book. */
    public static StoreItemPlanarView bookPage(Activity store, String title) {
        // Searches the whole decor view, so the book may sit anywhere on the home screen.
        View storeRoot = store.getWindow().getDecorView();
        Await.until("the store home", () -> Ui.find(storeRoot, title) != null);
        View book = Ui.find(storeRoot, title);
        // Climbs from the title's text view to the nearest ancestor tagged with a view holder, the
        // row that takes the click. The loop assumes such an ancestor exists.
        while (book.getTag(R.id.tag_viewHolder) == null) {
            book = (View) book.getParent();
        }
        book.performClick();
        BookDetailActivity activity = Launcher.follow(store, BookDetailActivity.class);
        // The page's first fragment is the StoreItemPlanarView.
        StoreItemPlanarView view = (StoreItemPlanarView) activity.getSupportFragmentManager().getFragments().get(0);
        Await.until("the book's details", () -> view.storeItem != null);
        return view;
    }

    /** The row of the page's comment at position, once the list shows it. */
    public static CommentViewHolder comment(StoreItemPlanarView view, int position) {
        // A row has a view holder only once the list has laid it out, so the lookup waits for it
        // and then runs again for the return value.
        Await.until("the comment row", () -> view.commentList.findViewHolderForAdapterPosition(position) != null);
        return (CommentViewHolder) view.commentList.findViewHolderForAdapterPosition(position);
    }

    private static StoreItemPlanarView open(Intent intent) {
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        StoreItemPlanarView view = (StoreItemPlanarView) activity.getSupportFragmentManager().getFragments().get(0);
        Await.until("the book's details", () -> view.storeItem != null);
        return view;
    }
}
