/*
 * Keeps the page views in pages, whose order is the pager order. The pager asks for views through
 * instantiateItem and lets them go through destroyItem, while removePage takes a page out of both
 * the pager and the list.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of views as the pages of a ViewPager.
 */
public class ListPageAdapter extends PagerAdapter {
    public final List<View> pages = new ArrayList<>();

    public View getPage(int position) {
        return pages.get(position);
    }

    public void removePage(ViewPager pager, View page) {
        pager.removeView(page);
        pages.remove(page);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view that still has a parent is not added again, since a ViewGroup rejects a child
        // that already has one.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Removed pages report POSITION_NONE, so after notifyDataSetChanged the pager drops them; kept
     * pages report their current index.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = pages.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
