/*
 * Builds the pager layout only when createPagerAdapter returns an adapter. That call runs inside
 * onCreate right after the superclass's onCreate, so an override must not rely on anything its
 * subclass sets up later in its own onCreate. Without an adapter, the subclass calls
 * setContentView itself, and viewPager and tabLayout stay null.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.valrito.noorreader.R;

/**
 * A screen with a toolbar. A subclass whose createPagerAdapter gives pages gets them in a pager
 * under the toolbar, with tabs when there is more than one; other subclasses set their own
 * content.
 */
public class ToolbarActivity extends BaseActivity3 {
    public ViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * The pages of the screen, or null for a screen without a pager.
     */
    public PagerAdapter createPagerAdapter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PagerAdapter adapter = createPagerAdapter();
        if (adapter != null) {
            setContentView(R.layout.activity_toolbar_pager);
            setToolbar((Toolbar) findViewById(R.id.toolbar));
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // Example: an adapter with one page hides the tab strip; with two or more pages the
            // strip is shown.
            tabLayout.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }
    }
}
