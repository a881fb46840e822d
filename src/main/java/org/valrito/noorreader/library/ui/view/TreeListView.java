/*
 * Displays a tree of book nodes as an address bar above a two-page ViewPager of lists, where each
 * list page shows one node's children. The page at the pager's current item is the foreground and
 * the other index is the background, and two adapters trade these roles. Opening a node loads it
 * into the background adapter, puts that page at index 0 and moves the pager there. A
 * NodeSelectedEvent from the EventBus calls openNode on the main thread, and an open that changes
 * pages ends by rebuilding the address bar path from the foreground node up to the root.
 * onFinishInflate must run before the navigation and address bar methods, because it creates the
 * address bar, the pager and the page adapter.
 */
package org.valrito.noorreader.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.valrito.noorreader.R;
import org.valrito.widget.Direction;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AddressBar;
import unnamed.BookTree;
import unnamed.ListPageAdapter;
import unnamed.NodeSelectedEvent;
import unnamed.PageChangeListener;
import unnamed.StyleableAttrs2;
import unnamed.TreeListAdapter;
import unnamed.TreeView;

public class TreeListView extends LinearLayout implements TreeView {

    public static final int DEFAULT_POSITION = 0;

    /**
     * Kept so onFinishInflate can build the AddressBar with the same context and attribute set.
     */
    public Context context;
    public AttributeSet attributes;

    // view containers
    public AddressBar addressBar;

    /**
     * Read from the styleable attributes in the constructor and applied to every list page made by
     * createListPage.
     */
    public Drawable divider;
    public int dividerHeight;

    /**
     * Two adapters that alternate between the foreground and background pages.
     */
    public TreeListAdapter firstAdapter;
    public TreeListAdapter secondAdapter;

    public ViewPager viewPager;
    public ListPageAdapter pageAdapter;

    public BookTree selectedNode;

    // constructor

    public TreeListView(Context context) {
        this(context, null);
    }

    public TreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attributes = attrs;

        // Index 0 of the styleable array is read as the divider drawable and index 1 as its height
        // in pixels, with 0 as the default. The TypedArray is recycled right after, as the
        // framework requires.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs2.TreeListView);
        divider = a.getDrawable(0);
        dividerHeight = a.getDimensionPixelSize(1, 0);
        a.recycle();
    }

    // helpers

    private TreeListAdapter getBackgroundAdapter() {
        ListView bgPage = getBackgroundPage();
        if (bgPage != null) {
            return (TreeListAdapter) bgPage.getAdapter();
        } else {
            ListView fgPage = getForegroundPage();
            if (fgPage != null && fgPage.getAdapter() == secondAdapter) {
                return firstAdapter;
            } else {
                return secondAdapter;
            }
        }
    }

    /**
     * The background index is the other of the two pager positions: current item 0 gives 1, and
     * any other current item gives 0. Any failure, such as the page not existing yet, is reported
     * as null.
     */
    private ListView getBackgroundPage() {
        try {
            return (ListView) pageAdapter.getPage((viewPager.getCurrentItem() == 0) ? 1 : 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Mirror of getBackgroundAdapter. With no foreground page it takes the adapter the background
     * page is not using, defaulting to firstAdapter.
     */
    private TreeListAdapter getForegroundAdapter() {
        ListView fgPage = getForegroundPage();
        if (fgPage != null) {
            return (TreeListAdapter) fgPage.getAdapter();
        } else {
            ListView bgPage = getBackgroundPage();
            if (bgPage != null && bgPage.getAdapter() == firstAdapter) {
                return secondAdapter;
            } else {
                return firstAdapter;
            }
        }
    }

    private ListView getForegroundPage() {
        try {
            return (ListView) pageAdapter.getPage(viewPager.getCurrentItem());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the pager to an empty state. The adapter is detached before its page list is cleared
     * and then reattached, so the pager re-reads the now empty list.
     */
    public final void reloadPages() {
        viewPager.setAdapter(null);
        pageAdapter.pages.clear();
        viewPager.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();
    }

    public final void showNode(BookTree node) {
        ListView bgPage = getBackgroundPage();
        TreeListAdapter bgAdapter = getBackgroundAdapter();
        // Fast path: if the background adapter already shows node's parent, the row is only
        // checked, and it is scrolled to when off screen. For example, position 12 with rows 3 to
        // 10 visible gets selected, while position 5 stays in place. Any exception here, such as a
        // null page or parent, falls through to the rebuild.
        try {
            BookTree parent = bgAdapter.getParent(node);
            int backgroundSelectedPosition = parent.indexOfChild(node);
            if (bgAdapter.currentNode.equals(parent)) {
                bgPage.setItemChecked(backgroundSelectedPosition, true);
                if (backgroundSelectedPosition < bgPage.getFirstVisiblePosition()
                        || backgroundSelectedPosition > bgPage.getLastVisiblePosition()) {
                    bgPage.setSelection(backgroundSelectedPosition);
                }
                return;
            }
        } catch (Exception e) {
            // the background page is rebuilt below
        }
        // The page is taken out of the pager before its adapter changes, and it is added back at
        // the end of the page list, whereas openNode inserts at the front.
        if (bgPage != null) {
            pageAdapter.removePage(viewPager, bgPage);
        }
        BookTree parent = bgAdapter.getParent(node);
        // A null node, or a root node whose parent is null, leaves the background page removed.
        if (node != null && parent != null) {
            int backgroundSelectedPosition = parent.indexOfChild(node);
            bgAdapter.setCurrentNode(parent);
            if (bgPage == null) {
                bgPage = createListPage(bgAdapter);
            } else {
                bgPage.setAdapter(bgAdapter);
            }
            bgPage.setItemChecked(backgroundSelectedPosition, true);
            pageAdapter.pages.add(bgPage);
            pageAdapter.notifyDataSetChanged();
        }
    }

    public final void openNode(BookTree node) {
        if (node == null) { // root
            reloadPages();
            return;
        }

        // Opening the node the foreground page already shows does nothing, so a repeated event
        // does not reload the page.
        ListView fgPage = getForegroundPage();
        if (fgPage != null) {
            TreeListAdapter adapter = (TreeListAdapter) fgPage.getAdapter();
            if (adapter.currentNode.equals(node)) { // already shown
                return;
            }
        }

        // The new node goes into the background adapter, so the page on screen keeps its content
        // until the pager moves.
        TreeListAdapter bgAdapter = getBackgroundAdapter();
        bgAdapter.setCurrentNode(node);

        ListView bgPage = getBackgroundPage();
        if (bgPage == null) {
            bgPage = createListPage(bgAdapter);
        } else {
            // A reused page is removed from the pager before it is re-added at index 0, so it does
            // not appear twice in the page list.
            pageAdapter.removePage(viewPager, bgPage);
            bgPage.setAdapter(bgAdapter);
        }
        // For a leaf, the leaf's own row within its parent is checked and scrolled into view when
        // it is outside the visible range.
        if (node.isLeaf()) {
            int bgSelectedPosition = bgAdapter.getParent(node).indexOfChild(node);
            bgPage.setItemChecked(bgSelectedPosition, true);
            if (bgSelectedPosition < bgPage.getFirstVisiblePosition()
                    || bgSelectedPosition > bgPage.getLastVisiblePosition()) {
                bgPage.setSelection(bgSelectedPosition);
            }
        }
        // Inserting at index 0 and then moving to item 0 makes this page the foreground. The other
        // page becomes the background for the next open.
        pageAdapter.pages.add(0, bgPage);
        pageAdapter.notifyDataSetChanged();

        viewPager.setCurrentItem(0);

        updatePath();
    }

    public ListView createListPage(TreeListAdapter adapter) {
        // Single choice mode lets setItemChecked highlight one row at a time. The page fills its
        // pager slot and reuses this view's background and the divider settings read in the
        // constructor.
        ListView listPage = new ListView(context);
        listPage.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listPage.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                )
        );
        listPage.setBackgroundDrawable(getBackground());
        listPage.setDivider(divider);
        listPage.setDividerHeight(dividerHeight);
        listPage.setAnimationCacheEnabled(false);
        listPage.setScrollingCacheEnabled(false);
        listPage.setAdapter(adapter);
        listPage.setSelection(0);
        return listPage;
    }

    public final void updatePath() {
        TreeListAdapter adapter = getForegroundAdapter();
        if (adapter != null) {
            // walk up from the current node so the root ends up first
            ArrayList path = new ArrayList<>();
            // For a current node Chapter under Book under the root, the loop meets Chapter, Book
            // and then the root. The front inserts give root, Book, Chapter, each stored as a
            // title and level pair.
            for (BookTree node = adapter.currentNode; node != null; node = adapter.getParent(node)) {
                path.add(0, new Pair(node.getTitle(), Integer.valueOf(node.getLevel())));
            }
            addressBar.setPath(path);
        }
    }

    // listeners

    public Object eventSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(NodeSelectedEvent e) {
            openNode(e.node);
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(eventSubscriber);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // layout
        setOrientation(VERTICAL);

        // event bus
        EventBus.getDefault().register(eventSubscriber);

        // address bar
        addressBar = new AddressBar(context, attributes);
        addressBar.setBackgroundColor(ContextCompat.getColor(context, R.color.addressBarBg));
        setAddressBarItemHorizontalPadding(
                context.getResources().getDimensionPixelSize(R.dimen.addressBarItemPadding)
        );
        setAddressBarItemTextSize(
                context.getResources().getDimensionPixelSize(R.dimen.addressBarItemTextSize)
        );
        setAddressBarHeight(
                context.getResources().getDimensionPixelSize(R.dimen.addressBarHeight)
        );
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the full width at its
        // content height.
        addressBar.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        this.addView(addressBar);

        // view pager
        viewPager = new ViewPager(context);
        pageAdapter = new ListPageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        // Added after the address bar, so the pager sits below it in the vertical layout.
        this.addView(viewPager);
    }


    // public methods

    public void setAddressBarHeight(int height) {
        // Each address bar setter forwards to the bar and works only after onFinishInflate has
        // created it.
        addressBar.setHeight(height);
    }

    public void setAddressBarItemHorizontalPadding(int padding) {
        addressBar.setItemHorizontalPadding(padding);
    }

    public void setAddressBarItemTextSize(float textSize) {
        addressBar.setItemTextSize(textSize);
    }

    public void setAddressBarTypeface(Typeface typeface) {
        addressBar.setTypeface(typeface);
    }

    @Override
    public void setDirection(Direction direction) {
        addressBar.setDirection(direction);
    }
}
