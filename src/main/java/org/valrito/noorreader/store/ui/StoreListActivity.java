/*
 * Shows one store list page (subjects, authors, collections or packages), chosen either by a
 * serialized "none_series_page" extra or by the host of a VIEW link; when neither yields a page it
 * finishes at once. onCreate applies the subscription theme when requested, sets up the toolbar
 * and search view, then adds a GeneralDynamicFragment paired with the data loader and card view
 * factory for that page. Submitted searches are saved to history and handed to
 * StoreSearchActivity, and both the home button and onStart close an open search first.
 */
package org.valrito.noorreader.store.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.view.SearchViewEx;

import unnamed.AuthorDataLoader;
import unnamed.BaseActivity3;
import unnamed.CardDataLoader;
import unnamed.LibraryViewUtils;
import unnamed.LoaderRecyclerAdapter;
import unnamed.MessageBuilder;
import unnamed.OwnerDataLoader;
import unnamed.SearchListener;
import unnamed.SubjectDataLoader;

public class StoreListActivity extends BaseActivity3 {

    public static final int DEFAULT_INDEX = 0;

    public SearchViewEx searchView;
    public boolean inSubscription;

    /**
     * Each page carries the string resource of its screen title.
     */
    public enum StoreListPage {
        SUBJECT(R.string.none_series_subject),
        AUTHOR(R.string.none_series_author),
        COLLECTION(R.string.none_series_collection),
        PACKAGE(R.string.none_series_package)
        ;

        private int titleResId;

        StoreListPage(int titleResId) {
            this.titleResId = titleResId;
        }

        public String getTitle() {
            // Resolves through the application context, so a title can be read without an
            // activity.
            return ReaderApp.appContext.getString(titleResId);
        }

        /**
         * Builds the fragment tag from the constant name; AUTHOR gives "StorePage_AUTHOR".
         */
        public String fullName() {
            return MessageBuilder.newBuilderOf("StorePage_").append(name()).toString();
        }
    }

    /**
     * A submitted query is stored in search history under the current domain before
     * StoreSearchActivity opens, then the search view is dismissed. No page index is passed, so
     * the search screen starts at page 0.
     */
    public SearchListener searchListener = new SearchListener() {
        @Override
        public boolean onQueryTextSubmit(CharSequence query) {

            String queryText = query.toString();

            Configuration.getInstance().addSearchHistory(queryText, searchView.getSearchDomain());

            startActivity(
                    new Intent(StoreListActivity.this, StoreSearchActivity.class)
                            .putExtra("SearchQuery", queryText)
                            .putExtra("SearchType", searchView.getSearchDomain()));
            searchView.dismiss();
            return true;
        }

        @Override
        public void onQueryTextChange(CharSequence newQuery) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is chosen before super.onCreate and setContentView, since a theme set after
        // the views are inflated does not restyle them.
        inSubscription = getIntent().getBooleanExtra("in_subscription", false);
        if(inSubscription)
            setTheme(R.style.Theme_Reader_Subscription);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);

        setToolbar((Toolbar) findViewById(R.id.toolbar));
        enableParentActivity(true);

        searchView = (SearchViewEx) findViewById(R.id.searchView);
        searchView.setHint(getString(R.string.search_book_hint));

        searchView.setClearOnClose(true);

        Drawable logoIcon = ContextCompat.getDrawable(this, R.drawable.ic_book_store);
        // SRC_IN keeps the icon's shape and replaces its colors with white.
        logoIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        searchView.setLogoIcon(logoIcon);
        searchView.setOnQueryTextListener(searchListener);

        // Map the host of a view link to a list page
        if(getIntent().getData() != null && getIntent().getAction().equalsIgnoreCase(Intent.ACTION_VIEW)){
            // A link with host "authors", for instance, stores AUTHOR as the page. An unrecognized
            // host adds nothing, so the check below finishes the activity.
            Uri uri = getIntent().getData();
            if(uri.getHost().equals("subjects"))
                getIntent().putExtra("none_series_page", StoreListPage.SUBJECT);
            else if(uri.getHost().equals("authors"))
                getIntent().putExtra("none_series_page", StoreListPage.AUTHOR);
            else if(uri.getHost().equals("owners"))
                getIntent().putExtra("none_series_page", StoreListPage.COLLECTION);
            else if(uri.getHost().equals("packages"))
                getIntent().putExtra("none_series_page", StoreListPage.PACKAGE);
        }

        // Without a page extra there is nothing to show, so the activity closes and onCreate
        // returns before any fragment is added or a title is set.
        if (!getIntent().hasExtra("none_series_page")) {
            finish();
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        StoreListPage currentPage = (StoreListPage) getIntent().getSerializableExtra("none_series_page");

        // Every case follows the same steps: make the page's loader, give it to a new fragment,
        // set the view factory on the fragment and also on its adapter when one already exists,
        // tag the fragment with the page's full name, and add it to frameLayoutList in a committed
        // transaction.
        switch (currentPage) {
            case SUBJECT: {
                SubjectDataLoader subjectDataLoader = new SubjectDataLoader(this);
                GeneralDynamicFragment fragment = new GeneralDynamicFragment<>();
                // The language comes from the "languageId" extra and falls back to UNKNOWN when it
                // is absent; the card factory is built for that language.
                StoreService.StoreLanguage storeLanguage = getIntent().hasExtra("languageId")
                        ? (StoreService.StoreLanguage) getIntent().getSerializableExtra("languageId")
                        : StoreService.StoreLanguage.UNKNOWN;
                fragment.setDataLoader(subjectDataLoader);
                LibraryViewUtils.LanguageCardFactory viewFactory = new LibraryViewUtils.LanguageCardFactory(storeLanguage);
                fragment.viewFactory = viewFactory;
                LoaderRecyclerAdapter adapter = fragment.adapter;
                if (adapter != null) {
                    adapter.viewFactory = viewFactory;
                }
                fragment.tag = currentPage.fullName();
                fragmentTransaction.add(R.id.frameLayoutList, fragment);
                fragmentTransaction.commit();
                break;
            }
            case AUTHOR: {
                AuthorDataLoader authorDataLoad = new AuthorDataLoader(this);
                GeneralDynamicFragment authorFragment = new GeneralDynamicFragment<>();
                authorFragment.setDataLoader(authorDataLoad);
                LibraryViewUtils.AuthorViewFactory viewFactory = new LibraryViewUtils.AuthorViewFactory();
                authorFragment.viewFactory = viewFactory;
                LoaderRecyclerAdapter adapter = authorFragment.adapter;
                if (adapter != null) {
                    adapter.viewFactory = viewFactory;
                }
                authorFragment.tag = currentPage.fullName();

                fragmentTransaction.add(R.id.frameLayoutList, authorFragment);
                fragmentTransaction.commit();
                break;
            }
            case COLLECTION: {
                OwnerDataLoader ownerDataLoad = new OwnerDataLoader(this);
                GeneralDynamicFragment ownerFragment = new GeneralDynamicFragment<>();
                ownerFragment.setDataLoader(ownerDataLoad);
                LibraryViewUtils.PlainCardViewFactory viewFactory = new LibraryViewUtils.PlainCardViewFactory();
                ownerFragment.viewFactory = viewFactory;
                LoaderRecyclerAdapter adapter = ownerFragment.adapter;
                if (adapter != null) {
                    adapter.viewFactory = viewFactory;
                }
                ownerFragment.tag = currentPage.fullName();

                fragmentTransaction.add(R.id.frameLayoutList, ownerFragment);
                fragmentTransaction.commit();
                break;
            }
            case PACKAGE: {
                CardDataLoader cardDataLoader = new CardDataLoader(this);
                GeneralDynamicFragment fragmentPackage = new GeneralDynamicFragment<>();
                fragmentPackage.setDataLoader(cardDataLoader);
                LibraryViewUtils.CardViewFactory viewFactory = new LibraryViewUtils.CardViewFactory();
                fragmentPackage.viewFactory = viewFactory;
                LoaderRecyclerAdapter adapter = fragmentPackage.adapter;
                if (adapter != null) {
                    adapter.viewFactory = viewFactory;
                }
                fragmentPackage.tag = currentPage.fullName();

                fragmentTransaction.add(R.id.frameLayoutList, fragmentPackage);
                fragmentTransaction.commit();
                break;
            }
        }

        // The screen title comes from the chosen page.
        setTitle(currentPage.getTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_store_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Suggestions are reloaded before the search view is bound to the menu item.
            searchView.refreshSuggestions();
            searchView.setMenuItem(item);
            return true;
        }
        if (id == android.R.id.home) {
            // Up first closes an open search, and finishes the activity only when no search was
            // open.
            if (!closeSearchIfOpen())
                finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning to this screen always shows it with the search closed.
        closeSearchIfOpen();
    }

    /**
     * Returns true only when a search was open and has now been closed, letting callers treat the
     * action as consumed.
     */
    public final boolean closeSearchIfOpen() {
        if (searchView != null && searchView.isSearchOpen()) {
            searchView.close();
            return true;
        }
        return false;
    }
}
