/*
 * Uses ImageActivity as a sample of the shared screen frame. The toolbar must be the one the
 * activity returns and show the screen's title. The content container must hold only the image and
 * start below the app bar, and the loading overlay must be attached and hide once the image has
 * loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.ImageActivity;
import org.valrito.noorreader.view.LoadingMaster;

/** The shared frame of the screens: the toolbar, the content under it and the loading overlay. */
@RunWith(StubServerRunner.class)
public class BaseActivityTest {

    @Test
    public void contentSitsUnderTheToolbarAndTheOverlayShowsUntilItLoads() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("img_src", "http://portal.example/wp-content/uploads/2015/11/av-policy.jpg");
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertSame(toolbar, activity.getToolbar());
        assertEquals(activity.getString(R.string.title_enlarge_image), toolbar.getTitle().toString());
        ViewGroup container = activity.findViewById(R.id.mainContainer);
        ImageView image = (ImageView) container.getChildAt(0);
        // A single child means the container holds nothing but the image.
        assertEquals(1, container.getChildCount());
        // The container's top at or below the app bar's bottom means the toolbar does not cover
        // the content.
        assertTrue(container.getTop() >= activity.findViewById(R.id.appBar).getBottom());

        LoadingMaster loading = activity.getLoadingMaster();
        assertTrue(loading.isAttachedToWindow());
        // The wait ends when the progress view is GONE; only then is the image expected to have a
        // drawable.
        Await.until("the image", () -> loading.progressLayout.getVisibility() == View.GONE);
        assertNotNull(image.getDrawable());
    }
}
