/*
 * Opens the home screen through the library's drawer and checks what the stub server's dashboard
 * data puts into its container. One book is imported first, so the launcher's first screen is the
 * library. The dashboard fills in asynchronously, so the test waits for the "Free books"
 * collection before walking the container's children to pick out the slider and that collection.
 * It then checks the number of slides, the order of the free books, the first title after the
 * "Newest" heading, and the intent that the collection's more link starts.
 */
package org.valrito.noorreader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.library.ui.LibraryActivityTest;
import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.noorreader.store.ui.view.DashboardSliderView;

import unnamed.DashboardCollectionView;

/** The home dashboard, opened from the library's drawer: the store's slider and collections. */
@RunWith(StubServerRunner.class)
public class HomeActivityTest {

    @After
    public void closeScreens() {
        // Run after every test so that each one starts again from the launcher.
        Launcher.close();
    }

    @Test
    public void showsTheDashboardOfTheStore() throws Exception {
        TestBooks.importBook("1003_1");
        HomeActivity activity = LibraryActivityTest.openFromDrawer(R.id.nav_home, HomeActivity.class);
        // home's own drawer item does not start it again
        activity.openDrawerItem(R.id.nav_home);
        // Null shows that the click queued no new screen start.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Await.until("the dashboard", () -> Ui.find(activity.container, "Free books") != null);

        DashboardSliderView slider = null;
        DashboardCollectionView free = null;
        // Only direct children of the container are scanned; if two collections had the "Free
        // books" title, the last one would be kept.
        for (int i = 0; i < activity.container.getChildCount(); i++) {
            View child = activity.container.getChildAt(i);
            if (child instanceof DashboardSliderView) {
                slider = (DashboardSliderView) child;
            } else if (child instanceof DashboardCollectionView
                    && "Free books".contentEquals(((DashboardCollectionView) child).titleView.getText())) {
                free = (DashboardCollectionView) child;
            }
        }
        assertNotNull(slider);
        // The slider's adapter holds two slides from the stub server's data.
        assertEquals(2, slider.getSlider().adapter.slides.size());
        // the collection holds the free books, most downloaded first
        assertEquals(List.of("A Short History of Paper", "Notes on Logic"), Ui.texts(free.booksRow));
        // Ui.texts flattens the container's texts in order, and the test takes the entry two
        // places after the "Newest" heading as that section's first book.
        assertEquals("The Book of Travels", Ui.texts(activity.container).get(
                Ui.texts(activity.container).indexOf("Newest") + 2));

        free.moreView.performClick();
        Intent more = Ui.started(activity, SeriesActivity.class);
        // The more link opens the series screen with a data URI naming the free-downloads list,
        // followed by 0.
        assertEquals("noorreader://top_free_download/0", more.getDataString());
    }
}
