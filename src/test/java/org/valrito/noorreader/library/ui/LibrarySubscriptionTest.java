/*
 * Checks that a book held under subscription opens only while a valid subscription is recorded.
 * Each test imports 1003_1 as SUBSCRIBED and waits for the app's subscription task to finish
 * before setting its own subscription on the shared Subscription instance. Without a subscription,
 * the library row, the search hit and the Notifications Read button each show the refusal toast
 * and start no activity. With a valid subscription the library row opens the scroll view. With an
 * expired one, a notice leads to the plans screen.
 */
package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.NotificationActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.search.LibrarySearchActivityTest;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.SubscriptionBuyActivity;
import org.valrito.noorreader.view.NotificationItemView;

import unnamed.SubscriptionInfo;
import unnamed.TimeSync;

/** The library, reached from the launcher, with a book of the subscription and the subscription's state. */
@RunWith(StubServerRunner.class)
public class LibrarySubscriptionTest {

    @After
    public void closeScreens() {
        Launcher.close();
    }

    /** The library of a subscription book after the start's subscription check (the stand-in: none). */
    private static Activity startWithSubscriptionBook() throws Exception {
        // SUBSCRIBED ownership is what puts the book under the subscription check when it is
        // opened.
        TestBooks.importBook("1003_1", Ownership.SUBSCRIBED);
        Activity library = Launcher.start();
        RecyclerView list = library.findViewById(R.id.recyclerView);
        // Both conditions are needed: the row must be laid out to be clicked, and the start's
        // check must be finished before a test sets a subscription of its own.
        Await.until("the book and the check", () -> list.getChildCount() == 1
                && ReaderApp.subscriptionTask.getStatus() == AsyncTask.Status.FINISHED);
        return library;
    }

    /** The subscription the check would report, from start to expire, at NTP time. */
    private static void subscribe(String start, String expire) {
        // The start and expire dates are taken at the synced time, so nothing is set until
        // TimeSync reports it is initialized.
        Await.until("the clock sync", TimeSync::isInitialized);
        // The JSON is parsed with the app's Gson into SubscriptionInfo, with PlanName, StartDate
        // and ExpireDate in a date-and-time form. Setting it on the singleton is state that every
        // screen of the app reads.
        Subscription.getInstance().setInfo(AppGson.GSON.fromJson("{\"PlanName\":\"One month\",\"StartDate\":\""
                + start + "\",\"ExpireDate\":\"" + expire + "\"}", SubscriptionInfo.class));
    }

    @Test
    public void subscriptionBookOpensOnlyWithAValidSubscription() throws Exception {
        Activity library = startWithSubscriptionBook();
        RecyclerView list = library.findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        // With no subscription the click starts nothing; the refusal shows as the
        // police_book_message toast.
        assertNull(shadowOf(library).getNextStartedActivity());
        assertEquals(library.getString(R.string.police_book_message),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        subscribe("2020-01-01 00:00:00", "2999-01-01 00:00:00");
        // After the subscription is set, the row is waited on again before the same click is
        // repeated.
        Await.until("the list again", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // With a start in the past and an expiry far ahead, the same click now starts
        // ScrollViewActivity.
        assertEquals(ScrollViewActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    /** The library's other openers of a subscription book: the search's hit and the Notifications list's Read. */
    @Test
    public void searchHitAndNotificationsReadOpenNoSubscriptionBookWithoutASubscription() throws Exception {
        // The search needs the book indexed as well as imported, hence importAndIndex rather than
        // importBook.
        LibrarySearchActivityTest.importAndIndex(Ownership.SUBSCRIBED, "1003_1");
        LibraryActivity library = (LibraryActivity) Launcher.start();
        Await.until("the check", () -> ReaderApp.subscriptionTask.getStatus() == AsyncTask.Status.FINISHED);
        library.getToolbar().getMenu().performIdentifierAction(R.id.action_search, 0);
        LibrarySearchActivity search = Launcher.follow(library, LibrarySearchActivity.class);
        // Submitting "alphabet" runs the search; the word is in the book's text, as the second
        // page in PageViewActivityTest shows.
        search.searchView.setQuery("alphabet", true);
        Await.until("the hit", () -> ((ListView) search.findViewById(R.id.results_list)).getAdapter().getCount() == 1);
        // The toast record is cleared before each click, so the refusal wait cannot be met by an
        // earlier toast.
        ShadowToast.reset();
        shadowOf((ListView) search.findViewById(R.id.results_list)).performItemClick(0);
        assertRefused(search);

        // The Notifications screen is opened from the library's drawer and must show exactly one
        // row before its Read button is pressed.
        NotificationActivity notifications = LibraryActivityTest.openFromDrawer(R.id.nav_notifications, NotificationActivity.class);
        Await.until("the row", () -> notifications.listView.getChildCount() == 1);
        ShadowToast.reset();
        ((NotificationItemView) notifications.listView.getChildAt(0)).actionButton.performClick();
        assertRefused(notifications);
    }

    private static void assertRefused(Activity screen) {
        // The toast is awaited because the refusal can come after the click returns; then its text
        // is checked, and then that no activity was started.
        Await.until("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.police_book_message),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void expiredSubscriptionIsToldAndThePlansOffered() throws Exception {
        Activity library = startWithSubscriptionBook();
        // An expiry already past makes the subscription expired, and setting it shows the notice
        // at once, without any wait.
        subscribe("2020-01-01 00:00:00", "2020-02-01 00:00:00");
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.subscription_expired_detail),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted, so the plans screen has
        // been started when it is followed.
        shadowOf(Looper.getMainLooper()).idle();
        Launcher.follow(library, SubscriptionBuyActivity.class);
    }
}
