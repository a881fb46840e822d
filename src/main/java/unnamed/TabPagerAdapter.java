/*
 * Subclasses supply getItem, getCount and getPageTitle; the given FragmentManager holds the page
 * fragments.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pages of a tabbed screen, one fragment per tab, titled by getPageTitle.
 */
public abstract class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
