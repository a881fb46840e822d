/*
 * Opens a book's cover from its about page into the image viewer. The first test imports volume
 * 1003_2, waits for the cover drawable and double-taps it to zoom. The second opens a series whose
 * cover can't be loaded and expects the viewer to close with the load-error toast.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valrito.android.widget.TouchImageView;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.bibliography.BiblioActivity;

@RunWith(StubServerRunner.class)
public class ImageActivityTest {

    /** A tap on the cover of a book's about page shows it full screen; a double tap zooms it. */
    @Test
    public void showsTheCoverOfTheBookAndZoomsIt() throws Exception {
        // The import puts the book and its cover on disk, which openCover then reaches through a
        // file: URL.
        TestBooks.importBook("1003_2");
        ImageActivity activity = openCover("1003");
        TouchImageView image = (TouchImageView) ((ViewGroup) activity.findViewById(R.id.mainContainer)).getChildAt(0);
        Await.until("the cover", () -> image.getDrawable() != null);
        // The viewer starts at zoom 1.
        assertEquals(1f, image.zoom, 0f);

        // Down at t, up at t+50 and a second down at t+150 fall within the platform's double-tap
        // timeout. The gesture detector reports the double tap on the second down, so no final up
        // is sent.
        long time = SystemClock.uptimeMillis();
        touch(image, time, time, MotionEvent.ACTION_DOWN);
        touch(image, time, time + 50, MotionEvent.ACTION_UP);
        touch(image, time + 150, time + 150, MotionEvent.ACTION_DOWN);
        assertEquals(2f, image.zoom, 0f);
    }

    /** A cover that can't be had closes the viewer with a message. */
    @Test
    public void missingCoverClosesTheViewer() {
        // This test imports nothing, so the cover that 1006's file: URL points to can't be loaded.
        ImageActivity activity = openCover("1006");
        Await.until("the failure", activity::isFinishing);
        assertEquals(activity.getString(R.string.toast_load_error),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    private static ImageActivity openCover(String bookId) {
        BiblioActivity biblio = Robolectric.buildActivity(BiblioActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BiblioActivity.class).putExtra("series_id", bookId)).setup().get();
        // A click on the header image starts the viewer. Its intent carries the cover's location
        // as img_src.
        biblio.headerView.imageView.performClick();
        Intent intent = shadowOf(biblio).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue(intent.getStringExtra("img_src").startsWith("file:"));
        return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    }

    private static void touch(TouchImageView view, long downTime, long time, int action) {
        // All events of one gesture share downTime and land at (100, 100), with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 100, 100, 0));
    }
}
