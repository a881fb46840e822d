/*
 * Adapts ViewPager.PageTransformer so that subclasses can override onTransform. transformPage only
 * forwards the call, so a subclass that overrides neither method leaves every page untouched.
 */
package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer that hands each page to {@link #onTransform}; subclasses override one of the
 * two.
 */
public abstract class ViewPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }

    /**
     * Transforms page for its position; by default the page is left as it is.
     */
    public void onTransform(View page, float position) {
    }
}
