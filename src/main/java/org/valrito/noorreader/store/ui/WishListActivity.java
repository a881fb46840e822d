/*
 * Shows the wish list as three tabs, ALL, FOR_BUY and READY_TO_DOWNLOAD, each a
 * BasketSeriesFragment fed by its own WishDataLoader. On creation, the activity listens to the
 * shared WishListLoader and forces a load if the loader has pending requests. Each successful load
 * stores the wish list size in Configuration, posts a WISHLIST_UPDATE store event, and refreshes
 * every tab fragment that is still alive. The listener is removed again in onDestroy.
 */
package org.valrito.noorreader.store.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;

import java.lang.ref.WeakReference;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.WishingListType;

import org.greenrobot.eventbus.EventBus;

import unnamed.ListResult;
import unnamed.StoreTabActivity;
import unnamed.WishDataLoader;
import unnamed.WishListLoader;

public class WishListActivity extends StoreTabActivity {

    /**
     * Null or failed results are ignored. fragmentRefs holds weak references, so fragments that
     * were already collected are skipped, and only GeneralDynamicFragment instances are refreshed.
     */
    public Loader.OnLoadCompleteListener loadListener = new Loader.OnLoadCompleteListener() {

        @Override
        public void onLoadComplete(Loader loader, Object object) {
            ListResult listResult = (ListResult) object;
            if (listResult != null && !listResult.hasError()) {
                // For example, a load with 7 items stores 7 as the wishlist count before the
                // update event is posted.
                Configuration.getInstance().setWishlistCount(listResult.getItems().size());
                EventBus.getDefault().post(StoreService.StoreEvent.WISHLIST_UPDATE);

                for (WeakReference<Fragment> ref : fragmentRefs) {
                    Fragment fragment = ref.get();
                    if (fragment != null && fragment instanceof GeneralDynamicFragment) {
                        ((GeneralDynamicFragment) fragment).refresh();
                    }
                }
            }
        }
    };

    @Override
    public PagerAdapter createPagerAdapter() {
        return new WishListPagerAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.menu_wishing_list);
        enableParentActivity(true);

        WishListLoader wishListLoader = WishListLoader.getInstance();
        // Registered under the loader's own id. The loader is a shared instance and this anonymous
        // listener refers to the activity, so onDestroy removes it.
        wishListLoader.registerListener(wishListLoader.getId(), loadListener);
        // requestCount is read and forceLoad is started under the loader's lock. A load starts
        // only when at least one request is pending.
        synchronized (wishListLoader) {
            if (wishListLoader.requestCount > 0) {
                wishListLoader.forceLoad();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WishListLoader.getInstance().unregisterListener(loadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Configuration.getInstance().setSelectedDrawerItem(R.string.menu_wishing_list);
    }

    public class WishListPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fixes the tab order: position 0 is ALL, 1 is FOR_BUY and 2 is READY_TO_DOWNLOAD;
         * getCount and getPageTitle both read this array.
         */
        public WishingListType[] wishListTypes =
                new WishingListType[]{WishingListType.ALL, WishingListType.FOR_BUY, WishingListType.READY_TO_DOWNLOAD};

        public WishListPagerAdapter() {
            super(WishListActivity.this.getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return wishListTypes.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return wishListTypes[position].getTitle(WishListActivity.this);
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment yet for the position. Every
         * tab uses the WISHING_LIST fragment type, with swiping disabled and a data loader bound
         * to that tab's list type.
         */
        @Override
        public Fragment getItem(int position) {
            BasketSeriesFragment.FragmentType type = BasketSeriesFragment.FragmentType.WISHING_LIST;

            WishingListType wishingListType = wishListTypes[position];

            BasketSeriesFragment basketSeriesFragment = BasketSeriesFragment.newInstance(type, wishingListType.isInSubscription());
            basketSeriesFragment.tag = type.name();
            basketSeriesFragment.setSwipeEnabled(false);
            basketSeriesFragment.setDataLoader(new WishDataLoader(WishListActivity.this, wishingListType));

            // Tests the enum ordinal, not the tab position. Only the constant with ordinal 2 gets
            // the download-size title line and a refreshed bottom bar.
            if (wishingListType.ordinal() == 2) {
                basketSeriesFragment.title = getString(R.string.for_download_file_size_format) + '\n';
                basketSeriesFragment.updateBottomBar();
            }

            return basketSeriesFragment;
        }
    }
}
