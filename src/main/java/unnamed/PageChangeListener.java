/*
 * Pager callback that refreshes the tree view's path each time a page becomes selected; other page
 * events keep SimpleOnPageChangeListener's empty defaults.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import org.valrito.noorreader.library.ui.view.TreeListView;

/**
 * Keeps the address bar of a tree view on the page that is shown.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final TreeListView treeView;

    public PageChangeListener(TreeListView treeView) {
        this.treeView = treeView;
    }

    @Override
    public void onPageSelected(int position) {
        treeView.updatePath();
    }
}
