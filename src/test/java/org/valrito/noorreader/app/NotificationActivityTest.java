/*
 * Follows a file import through its notification to the list of books in work. importAndOpenList
 * imports a file as the explorer does and waits for a notification. It opens NotificationActivity
 * from that notification's saved intent, then waits until the first row shows the book's last job
 * ended and offers the expected action. The tests then act on that row: opening the book, swiping
 * it away, or clearing the list from the menu.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;
import org.valrito.noorreader.view.NotificationItemView;

import unnamed.ExplorerFragment;

@RunWith(StubServerRunner.class)
public class NotificationActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A book imported from a file is announced; the announcement opens the list of books in work,
     * where the book can be opened, and swiped away.
     */
    @Test
    public void importedBookIsAnnouncedAndListed() throws Exception {
        // A valid archive passes the import and ends in the INDEX state, with the row offering
        // "read".
        NotificationActivity activity = importAndOpenList(TestBooks.archive("1003_2"), "The book was added to the library",
                BookStateType.INDEX, R.string.read);
        NotificationItemView row = (NotificationItemView) activity.listView.getChildAt(0);
        assertEquals("Lessons in Grammar", row.titleView.getText().toString());

        // Position 0 and id 0 select the first row, as a tap on it would.
        activity.listView.performItemClick(row, 0, 0);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScrollViewActivity.class.getName(), reader.getComponent().getClassName());
        // The document id is the file name without ".nbk".
        assertEquals("1003_2", reader.getStringExtra("doc_id"));

        // A swipe across the row removes it, which leaves the adapter empty.
        swipeRight(activity.listView, row);
        assertEquals(0, activity.listView.getAdapter().getCount());
    }

    /** A file that isn't a book is announced as failed and offered again; the menu clears the list. */
    @Test
    public void failedImportOffersATryAgain() throws Exception {
        // The name looks like a volume, but the content is plain text, so the import job fails and
        // the row offers relaunch.
        File file = new File(app.getCacheDir(), "1003_9.nbk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a book".getBytes());
        }
        NotificationActivity activity = importAndOpenList(file, "The book could not be imported",
                BookStateType.IMPORT, R.string.relaunch);
        NotificationItemView row = (NotificationItemView) activity.listView.getChildAt(0);
        assertTrue(row.book.hasFailed(BookStateType.IMPORT) && row.actionButton.isEnabled());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_notification));
        assertEquals(0, activity.listView.getAdapter().getCount());
    }

    /**
     * Imports the file as the file explorer does, opens the list from the announcement and waits
     * for the book's last job (of the type) to end and its row to offer the action.
     */
    private NotificationActivity importAndOpenList(File archive, String announcement, BookStateType last, int action) {
        // Pending main-looper tasks run first, so the import starts on a settled main thread.
        shadowOf(Looper.getMainLooper()).idle();
        TestBooks.registerStorage();
        // The book id is cut from the file name, so "1003_9.nbk" gives "1003_9". Both tests pass
        // the same title.
        new ExplorerFragment().importFile(new NBKFileScanner.BookFile(archive, archive.getName().replace(".nbk", ""), "Lessons in Grammar"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until("the announcement", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // The newest notification is taken as the announcement of this import.
        Notification notification = notifications.get(notifications.size() - 1);
        assertEquals(announcement, notification.extras.getString(Notification.EXTRA_TEXT));

        // The notification's PendingIntent keeps the intent it would send, and that intent builds
        // the screen.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        // The row must exist, be in the expected state, be idle, and show the action's text. If
        // any of these is missing, the wait goes on.
        Await.until("the row", () -> {
            NotificationItemView row = (NotificationItemView) activity.listView.getChildAt(0);
            return row != null && row.book.isInState(last) && !row.book.isBusy()
                    && row.actionButton.getText().toString().equals(activity.getString(action));
        });
        return activity;
    }

    private static void swipeRight(ListView list, NotificationItemView row) {
        // The list's screen position turns the row's offsets into screen coordinates. The swipe
        // starts 10 px from the list's left edge.
        int[] origin = new int[2];
        list.getLocationOnScreen(origin);
        float x = origin[0] + 10;
        // Vertical middle of the row. For example, top 0 and height 100 give origin y + 50.
        float y = origin[1] + row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves right by 80% of the list's width 100 ms after the down, and lifts 100 ms later.
        // All three events share one down time.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.8f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        // Advances the main looper by 1 s so the work the swipe posts can end before the adapter
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
