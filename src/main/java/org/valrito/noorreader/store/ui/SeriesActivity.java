/*
 * Lists store series for one master filter, such as an author, a package or a top list, as tabs.
 * onCreate takes the master kind and its id either from a VIEW link (host, last path segment and
 * languageId query) or from intent extras, then lets the base tab activity start.
 * createPagerAdapter picks the tab categories for that master, and CategoryPagerAdapter builds
 * each tab's fragment with a loader matching the master. The in_subscription extra switches the
 * theme and changes the default tabs and the book-list fragment mode.
 */
package org.valrito.noorreader.store.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.SeriesFilter;

import unnamed.BasketListener;
import unnamed.BookListFragment;
import unnamed.OthersDownloadLoader;
import unnamed.PackageLoader;
import unnamed.SeriesLoader;
import unnamed.StoreTabActivity;
import unnamed.TabPagerAdapter;

public class SeriesActivity extends StoreTabActivity {

    /**
     * Kinds of listing. A link host must match one of these names after upper-casing.
     */
    public enum SeriesMaster {
        SUBJECT,
        COLLECTION,
        AUTHOR,
        PUBLISHER,
        PACKAGE,
        TAG,
        OTHERS_DOWNLOAD,
        TOP_DOWNLOAD,
        TOP_FREE_DOWNLOAD,
        TOP_PAYED,
        NEW;

        /**
         * Used as the fragment tag; for example, AUTHOR gives SeriesMaster_AUTHOR.
         */
        public String fullName() {
            return "SeriesMaster_" + name();
        }
    }

    /**
     * Id of the listed owner, subject, tag or package. It comes from the link's last path segment
     * or from the master_id extra.
     */
    public String masterId;

    public SeriesMaster master;

    /**
     * UNKNOWN means no language filter is added to the series loader.
     */
    public StoreService.StoreLanguage language;

    public boolean inSubscription;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate, which is why this is read first.
        inSubscription = getIntent().getBooleanExtra("in_subscription", false);
        if (inSubscription)
            setTheme(R.style.Theme_Reader_Subscription);

        Intent intent = getIntent();
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            // Example: a link with host author and path /123 gives masterId 123 and master AUTHOR.
            masterId = data.getLastPathSegment();
            // The link host is upper-cased and mapped to the enum, so "author" becomes AUTHOR. A
            // link that names no master has nothing to list, and the screen closes.
            try {
                master = SeriesMaster.valueOf(data.getHost().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException | NullPointerException e) {
                // finish does not return, so execution continues with master still null, and
                // createPagerAdapter then returns null.
                finish();
            }
            // Language comes from the languageId query parameter of the link.
            language = StoreService.StoreLanguage.fromValue(data.getQueryParameter("languageId"));
        } else {
            setTitle(intent.getStringExtra("title"));
            masterId = intent.getStringExtra("master_id");
            master = (SeriesMaster) intent.getSerializableExtra("category");
            // The extra is cast only when present; a missing extra gives UNKNOWN.
            language = getIntent().hasExtra("languageId") ? (StoreService.StoreLanguage) getIntent().getSerializableExtra("languageId") : StoreService.StoreLanguage.UNKNOWN;
        }
        // Called last so master, masterId and language are set before the base activity runs its
        // setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    public FragmentPagerAdapter createPagerAdapter() {
        final SeriesFilter.SeriesCategory[] categories;
        // A null master, from a bad link or a missing extra, yields no adapter.
        if (master == null) {
            return null;
        }
        switch (master) {
            case TOP_DOWNLOAD:
                categories = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.TOP_DOWNLOAD};
                break;

            case TOP_FREE_DOWNLOAD:
                categories = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.TOP_FREE_DOWNLOAD};
                break;

            case TOP_PAYED:
                categories = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.TOP_PAID};
                break;

            case NEW:
                categories = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.NEW};
                break;

            // Package, tag and others-download listings fall through to a single ALL tab.
            case PACKAGE:
                // Do not break.
            case TAG:
                // Do not break.
            case OTHERS_DOWNLOAD:
                categories = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.ALL};
                break;

            // Subject, collection, author and publisher get three tabs. In subscription mode the
            // first tab is top downloads; otherwise it is top free downloads.
            default:
                if (inSubscription) {
                    categories = new SeriesFilter.SeriesCategory[]{SeriesFilter.SeriesCategory.TOP_DOWNLOAD,
                            SeriesFilter.SeriesCategory.NEW, SeriesFilter.SeriesCategory.ALL};
                } else {
                    categories = new SeriesFilter.SeriesCategory[]{
                            SeriesFilter.SeriesCategory.TOP_FREE_DOWNLOAD,
                            SeriesFilter.SeriesCategory.NEW,
                            SeriesFilter.SeriesCategory.ALL};
                }
        }

        return new CategoryPagerAdapter(categories);
    }

    public class CategoryPagerAdapter extends TabPagerAdapter {
        public SeriesFilter.SeriesCategory[] categories;

        public CategoryPagerAdapter(SeriesFilter.SeriesCategory... categories) {
            super(getSupportFragmentManager());
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories[position].getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            GeneralDynamicFragment fragment;
            final SeriesMaster master = SeriesActivity.this.master;
            final SeriesFilter.SeriesCategory category = categories[position];
            // Read from the intent again rather than the field; both come from the same extra.
            final boolean inSubscription = getIntent().getBooleanExtra("in_subscription", false);

            // Others-download and package listings ignore the tab category and load by masterId
            // with a timeout of 30.
            if (master == SeriesMaster.OTHERS_DOWNLOAD) {
                OthersDownloadLoader loader = new OthersDownloadLoader(SeriesActivity.this, masterId);
                loader.timeout = 30;
                fragment = BookListFragment.newInstance(false);
                fragment.setDataLoader(loader);
            } else if (master == SeriesMaster.PACKAGE) {
                PackageLoader loader = new PackageLoader(SeriesActivity.this, masterId);
                loader.timeout = 30;

                BasketSeriesFragment basketFragment = BasketSeriesFragment.newInstance(BasketSeriesFragment.FragmentType.GENERAL, false);

                BasketListener listener = new BasketListener(SeriesActivity.this, basketFragment);

                // The basket listener is registered on the loader under the loader's own id.
                loader.registerListener(loader.getId(), listener);
                basketFragment.setDataLoader(loader);
                fragment = basketFragment;

            } else {
                SeriesLoader loader = new SeriesLoader(SeriesActivity.this);
                loader.filter.addFilter(SeriesFilter.Filter.CATEGORY, category);
                loader.filter.addFilter(SeriesFilter.Filter.ORDER, SeriesFilter.OrderBy.DEFAULT);
                // Added only for a known language, sent as its numeric value in string form.
                if (language != StoreService.StoreLanguage.UNKNOWN)
                    loader.filter.addFilter(SeriesFilter.Filter.LANGUAGES, String.valueOf(language.getValue()));

                // COLLECTION, AUTHOR, PUBLISHER and TAG need a numeric masterId, since
                // Integer.parseInt throws NumberFormatException otherwise. SUBJECT passes it as
                // text, while the top lists and NEW add no owner filter.
                switch (master) {
                    case COLLECTION:
                        loader.filter.addFilter(SeriesFilter.Filter.OWNER, Integer.parseInt(masterId));
                        break;

                    case AUTHOR:
                        loader.filter.addFilter(SeriesFilter.Filter.AUTHOR, Integer.parseInt(masterId));
                        break;

                    case PUBLISHER:
                        loader.filter.addFilter(SeriesFilter.Filter.PUBLISHER, Integer.parseInt(masterId));
                        break;

                    case SUBJECT:
                        loader.filter.addFilter(SeriesFilter.Filter.SUBJECTS, masterId);
                        break;

                    case TAG:
                        loader.filter.addFilter(SeriesFilter.Filter.TAG, Integer.parseInt(masterId));
                        break;
                }


                fragment = BookListFragment.newInstance(inSubscription);

                fragment.setDataLoader(loader);
            }

            // Every page gets the same tag from the master, so all three tabs of an AUTHOR listing
            // share SeriesMaster_AUTHOR.
            fragment.tag = master.fullName();


            return fragment;
        }
    }
}
