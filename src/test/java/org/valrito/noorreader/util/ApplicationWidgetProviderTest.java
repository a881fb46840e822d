/*
 * Tests the home-screen widget of recent books on a widget that Robolectric's AppWidgetManager
 * hosts. Each test imports books, places the widget with place() and triggers an update, either
 * the provider's broadcast or a configuration change. It then idles the main looper so the update
 * has run before the views are read. assertCovers checks which covers show, and taps on them are
 * read back as recorded intents.
 */
package org.valrito.noorreader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

import unnamed.Book;

@RunWith(StubServerRunner.class)
public class ApplicationWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this manager creates the widget and keeps the views the provider
     * last set.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /** The widget shows the covers of the books, the last read first; a tap on one opens it in the reader where it was left. */
    @Test
    public void showsTheBooksLastReadFirstAndOpensThem() throws Exception {
        TestBooks.importBook("1003_1");
        TestBooks.importBook("1003_2");
        int widget = place();

        // 1003_2 read up to page 3: what the reader does when it is left
        Book book = LibraryDataProvider.getInstance().openDocument("1003_2");
        // getPage(2) is stored as the progress, and the cover's intent is expected to carry
        // page_no "3".
        assertTrue(LibraryDataProvider.getInstance().updateReadProgress("1003_2", new Date(), book.getPage(2)));
        ApplicationWidgetProvider.sendUpdateBroadcast(app);
        // The broadcast is delivered on the main looper, so idling it runs the provider's update
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View view = shadowOf(manager).getViewFor(widget);
        // The 100 dp height fits a single row, so the second row stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.widget_row2).getVisibility());
        assertCovers(view, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        // image1 holds the book read last, 1003_2, whose progress was just updated.
        view.findViewById(R.id.image1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrollViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1003_2", open.getStringExtra("doc_id"));
        assertEquals("3", open.getStringExtra("page_no"));
    }

    /** A cover tapped again before the widget's next update opens its book again. */
    @Test
    public void aCoverOpensItsBookEachTimeItIsTapped() throws Exception {
        TestBooks.importBook("1003_1");
        int widget = place();
        ApplicationWidgetProvider.sendUpdateBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();

        View cover = shadowOf(manager).getViewFor(widget).findViewById(R.id.image1);
        cover.performClick();
        assertEquals("1003_1", shadowOf(app).getNextStartedActivity().getStringExtra("doc_id"));
        cover.performClick();
        // getNextStartedActivity removes the intent it returns, so this one can only come from the
        // second tap.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertNotNull(again);
        assertEquals("1003_1", again.getStringExtra("doc_id"));
    }

    /** The cover of a book of the subscription opens nothing without a valid subscription. */
    @Test
    public void subscriptionBookOpensNothingWithoutASubscription() throws Exception {
        TestBooks.importBook("1003_1", Ownership.SUBSCRIBED);
        int widget = place();
        ApplicationWidgetProvider.sendUpdateBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();

        View view = shadowOf(manager).getViewFor(widget);
        assertCovers(view, View.VISIBLE, View.GONE);
        view.findViewById(R.id.image1).performClick();
        // The cover shows, but a tap starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** While the app runs, its config-change service updates the widget when the device's configuration changes. */
    @Test
    public void configurationChangeUpdatesTheWidget() throws Exception {
        int widget = place();
        // Before any book exists, the first row is hidden too.
        assertEquals(View.GONE, shadowOf(manager).getViewFor(widget).findViewById(R.id.widget_row1).getVisibility());
        TestBooks.importBook("1003_1");

        // No update broadcast follows the import, so the cover below can only appear through this
        // broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertCovers(shadowOf(manager).getViewFor(widget), View.VISIBLE, View.GONE);
    }

    /** Places the widget on the home screen, 250 dp wide and 100 dp high: one row of four covers. */
    private int place() {
        int widget = shadowOf(manager).createWidget(ApplicationWidgetProvider.class, R.layout.widget_recent_books);
        Bundle size = new Bundle();
        // Only the minimum width and the maximum height are set.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 100);
        manager.updateAppWidgetOptions(widget, size);
        return widget;
    }

    /**
     * Checks the first row is visible, then only as many covers as visibilities are given, in
     * order from image1; for example, VISIBLE, GONE checks image1 and image2 and leaves the rest
     * unchecked. A visible cover must hold a bitmap, so a cover image was set and the view is not
     * merely shown.
     */
    private static void assertCovers(View widget, int... visibility) {
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_row1).getVisibility());
        int[] images = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
        for (int i = 0; i < visibility.length; i++) {
            ImageView image = widget.findViewById(images[i]);
            assertEquals("image" + (i + 1), visibility[i], image.getVisibility());
            if (visibility[i] == View.VISIBLE) {
                assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
            }
        }
    }
}
