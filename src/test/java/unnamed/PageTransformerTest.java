package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageTransformerTest {

    /** Left pages shrink (down to half size) and trail by a quarter; right pages keep full size. */
    @Test
    public void zoomOutShrinksLeftPagesAndClampsAtHalf() {
        View page = page();
        ViewPager.PageTransformer transformer = new ZoomOutPageTransformer();

        transformer.transformPage(page, -0.3f);
        assertEquals(0.7f, page.getScaleX(), 1e-4f);
        assertEquals(15f, page.getTranslationX(), 1e-4f);
        assertEquals(100f, page.getPivotX(), 1e-4f);

        transformer.transformPage(page, -0.8f);
        assertEquals(0.5f, page.getScaleY(), 1e-4f);
        assertEquals(40f, page.getTranslationX(), 1e-4f);

        transformer.transformPage(page, 0.4f);
        assertEquals(1f, page.getScaleX(), 1e-4f);
        assertEquals(80f, page.getTranslationX(), 1e-4f);
    }

    /** Pages scale towards their outer edge. */
    @Test
    public void zoomScalesTowardsTheOuterEdge() {
        View page = page();
        ViewPager.PageTransformer transformer = new ZoomPageTransformer();

        transformer.transformPage(page, -0.25f);
        assertEquals(0f, page.getPivotX(), 1e-4f);
        assertEquals(0.75f, page.getScaleX(), 1e-4f);

        transformer.transformPage(page, 0.25f);
        assertEquals(200f, page.getPivotX(), 1e-4f);
        assertEquals(0.75f, page.getScaleX(), 1e-4f);
    }

    private static View page() {
        View page = new View(RuntimeEnvironment.getApplication());
        page.layout(0, 0, 200, 100);
        return page;
    }
}
