/*
 * Shows the library's series in a RecyclerView whose layout follows a saved card view mode, and
 * keeps that list in step with library and subscription events. The constructor builds an event
 * subscriber, the spacing decorations and a CardViewHolderFactory. onCreateView applies the layout
 * and registers the subscriber, and onDestroyView unregisters it. setCardViewMode and the
 * view-mode menu item both lead to updateLayout, which picks a layout manager and a column count;
 * the factory reads the same cardViewMode field to choose each item's layout. Event handlers
 * change the adapter in place when they can and otherwise call reloadAdapter(false).
 */
package org.valrito.noorreader.library.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.LibraryFilter;
import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.store.Subscription;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BookData;
import unnamed.DialogHelper;
import unnamed.GridSpacingDecoration;
import unnamed.ItemListener;
import unnamed.LibraryFilterArgs;
import unnamed.LibraryItemHolder;
import unnamed.LibraryViewUtils;
import unnamed.AsyncLoader;
import unnamed.BaseViewHolder;
import unnamed.LoaderRecyclerAdapter;
import unnamed.PersianTextUtils;
import unnamed.SubjectItem;
import unnamed.ViewFactory;

public class LibraryFragment extends GeneralDynamicFragment<LibraryItemHolder, BookData> {

    public Object eventSubscriber;

    /**
     * The current layout mode, null until the constructor calls setCardViewMode. updateLayout
     * reads it, and so does CardViewHolderFactory each time it builds a holder.
     */
    public Configuration.CardViewMode cardViewMode;

    /**
     * At most one of these two decorations is attached at a time: the grid one for GRID, the list
     * one for SIMPLE and neither for FULL.
     */
    public GridSpacingDecoration gridSpacingDecoration;
    public GridSpacingDecoration listSpacingDecoration;
    public MenuItem searchMenuItem;

    /**
     * Copied onto each holder when the holder is created, so a new listener reaches only holders
     * built after the change.
     */
    public ItemListener itemListener;

    public enum FragmentType {
        GENERAL,
        SHELF
    }


    public LibraryFragment() {
        // The subscriber object is registered in onCreateView and unregistered in onDestroyView, so
        // events only reach the fragment while its view exists.
        eventSubscriber = new Object() {

            @Override
            public Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEvent(LibraryDataProvider.SeriesEvent event) {
                // The adapter is read once into a local. The handler acts only when there is an
                // adapter and the loader carries a LibraryFilter.
                LoaderRecyclerAdapter adapter = LibraryFragment.this.adapter;
                AsyncLoader loader = getDataLoader();

                if (adapter != null && loader instanceof LibraryFilterArgs) {
                    LibraryFilter filter = ((LibraryFilterArgs) loader).getFilter();
                    if (filter != null) {
                        Object orderBy = filter.get(LibraryFilter.Filter.ORDER_BY);
                        // Only a read-date ordering is affected by a series event: the series read
                        // moves to the top; other orderings leave the list as it is.
                        if (LibraryFilter.OrderBy.READ_DATE.equals(orderBy) && adapter.indexOf(event.series) > 0) {
                            adapter.removeItem(event.series);
                            adapter.addItem(event.series);
                        }
                    }
                }
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEvent(LibraryDataProvider.ShelfSeriesEvent event) {
                LoaderRecyclerAdapter adapter = LibraryFragment.this.adapter;
                AsyncLoader loader = getDataLoader();

                if (adapter != null && loader instanceof LibraryFilterArgs) {
                    LibraryFilter filter = ((LibraryFilterArgs) loader).getFilter();
                    // The event matters only when this list is filtered to the same shelf. A list
                    // with no SHELF filter gets null here and ignores the event.
                    Integer shelf = (Integer) filter.get(LibraryFilter.Filter.SHELF);
                    if (shelf != null && shelf.equals(event.shelf.getId())) {
                        switch (event.change) {
                            // An addition appends the one series, while a removal reloads the
                            // whole list from the loader.
                            case ADD:
                                if (adapter != null) {
                                    adapter.addItem(event.series);
                                }
                                break;
                            case REMOVE:
                                reloadAdapter(false);
                                break;
                        }
                    }
                }
            }
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEvent(LibraryDataProvider.SeriesChangeEvent event) {

                LoaderRecyclerAdapter adapter = LibraryFragment.this.adapter;
                BookData series = event.series;

                if (adapter != null) {
                    switch (event.change) {
                        case ADD:
                            adapter.addItem(event.series);
                            break;
                        case REMOVE:
                            // A series that is not in the adapter (index -1) cannot be removed in
                            // place, so the list is reloaded from the loader instead.
                            int position = adapter.indexOf(series);
                            if (position >= 0)
                                adapter.removeItem(series);
                            else
                                reloadAdapter(false);
                            break;
                    }
                }
            }
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEvent(LibraryDataProvider.LibraryEvent event) {
                switch (event) {
                    // Clearing all series restarts the adapter's loading, while a subject update
                    // only redraws the existing rows.
                    case SERIES_CLEARED:
                        adapter.restart();
                        break;
                    case SUBJECTS_UPDATED:
                        adapter.notifyDataSetChanged();
                        break;
                }
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEvent(Subscription.StatusChange event) {
                LoaderRecyclerAdapter adapter = LibraryFragment.this.adapter;

                // The list is reloaded on every status change, before any notice is shown.
                reloadAdapter(false);

                Subscription.Status status = event.status;
                if ((status == Subscription.Status.SUBSCRIPTION_EXPIRED || status == Subscription.Status.SUBSCRIPTION_VIOLATED) &&
                        !event.notified) {

                    // EventBus hands the same event object to every subscriber, so setting
                    // notified here stops later receivers of this event from showing the expiry
                    // notice a second time.
                    event.notified = true;
                    Subscription.getInstance().showExpiredNotice(LibraryFragment.this.getActivity());
                }
            }
        };

        tag = "LibraryFragment";

        // Built from the application context, because a newly constructed fragment is not yet
        // attached to an activity.
        gridSpacingDecoration = new GridSpacingDecoration(ReaderApp.appContext, R.dimen.grid_item_spacing, 0, R.dimen.grid_item_spacing, 0);
        listSpacingDecoration = new GridSpacingDecoration(ReaderApp.appContext, R.dimen.list_item_spacing_horizontal, R.dimen.list_item_spacing_vertical, R.dimen.list_item_spacing_horizontal, R.dimen.list_item_spacing_vertical);

        // cardViewMode starts as null, so this call always stores the saved mode. updateLayout
        // does nothing while recyclerView is null, and onCreateView lays out the list later.
        setCardViewMode(Configuration.getInstance().getLibraryViewMode());

        // The factory is stored as viewFactory and also set on any adapter that already exists, so
        // both paths build holders through it.
        CardViewHolderFactory factory = new CardViewHolderFactory();
        viewFactory = factory;
        LoaderRecyclerAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.viewFactory = factory;
        }
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.library, menu);

        MenuItem viewModeMenuItem = menu.findItem(R.id.action_view_mode);

        searchMenuItem = menu.findItem(R.id.action_search);


        Configuration conf = Configuration.getInstance();
        Configuration.CardViewMode mode = conf.getLibraryViewMode();
        // The view-mode icon shows the mode saved in Configuration. onOptionsItemSelected saves a
        // new mode before it invalidates the menu.
        switch (mode) {
            case GRID:
                viewModeMenuItem.setIcon(R.drawable.ic_view_grid);
                break;
            case FULL:
                viewModeMenuItem.setIcon(R.drawable.ic_view_card);
                break;
            case SIMPLE:
                viewModeMenuItem.setIcon(R.drawable.ic_view_list);
                break;
        }
    }

    /**
     * View mode moves the library to its next mode (list, card, grid, then list again) and saves
     * it; search opens the library search; subjects lists the library's subjects, each opening its
     * series.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_view_mode:
                Configuration.CardViewMode[] modes = Configuration.CardViewMode.values();
                // Picks the next mode by ordinal and wraps around. If the enum has three values,
                // ordinal 2 gives (2 + 1) % 3 = 0, which is the first mode again.
                Configuration.CardViewMode mode = modes[(cardViewMode.ordinal() + 1) % modes.length];
                // The new mode is saved before it is applied. invalidateOptionsMenu then rebuilds
                // the menu, so the icon is read again from Configuration.
                Configuration.getInstance().putPreferenceByKey(ConfigKey.LIB_VIEW, mode.name().toLowerCase());
                setCardViewMode(mode);
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.action_search:
                startActivity(new Intent(getActivity(), LibrarySearchActivity.class));
                return true;
            case R.id.action_subjects:
                final List<SubjectItem> subjects = LibraryDataProvider.getInstance().getSubjectSummaries();
                // Each label is the subject title followed by its count in parentheses, passed
                // through PersianTextUtils.localize. Label indexes match subject indexes, so the
                // click's which picks the same SubjectItem.
                String[] labels = new String[subjects.size()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = PersianTextUtils.localize(subjects.get(i).title + " (" + subjects.get(i).count + ")", -1);
                }
                DialogHelper.show(new AlertDialog.Builder(getActivity()).setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), LibrarySeriesActivity.class).putExtra("subject", subjects.get(which)));
                    }
                }));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // updateLayout needs recyclerView, so it runs after super.onCreateView has built the view.
        // The subscriber only receives events from this point on.
        updateLayout();
        EventBus.getDefault().register(eventSubscriber);
        // With no item animator, the remove-then-add moves made by the event handlers appear at
        // once.
        recyclerView.setItemAnimator(null);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, so events stop reaching the handlers once the
        // view is gone.
        EventBus.getDefault().unregister(eventSubscriber);

    }

    /**
     * Lays out the list for the current cardViewMode. It does nothing while recyclerView is null.
     */
    public void updateLayout() {
        if (recyclerView != null) {
            Configuration.CardViewMode cardViewMode = this.cardViewMode;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int columns = 1;
            switch (cardViewMode) {
                case GRID:
                    // GRID divides the display width by three item widths plus two spacings. With
                    // a 100 px item, 8 px spacing and a 1080 px display, 1080 / (300 + 16) = 3
                    // columns.
                    int gridItemWidth = (3 * getResources().getDimensionPixelSize(R.dimen.grid_item_width)) + (2 * getResources().getDimensionPixelSize(R.dimen.grid_item_spacing));
                    columns = size.x / gridItemWidth;
                    break;
                case FULL:
                    columns = 1;
                    break;
                case SIMPLE:
                    // SIMPLE divides by one item width plus spacing on both sides. A 300 px item
                    // with 16 px spacing gives 332 px, so 1080 / 332 = 3 columns. FULL always uses
                    // one column.
                    int listItemWidth = getResources().getDimensionPixelSize(R.dimen.list_item_width) + (2 * getResources().getDimensionPixelSize(R.dimen.list_item_spacing_horizontal));
                    columns = size.x / listItemWidth;
                    break;
            }
            // A display narrower than one unit gives 0 from the integer division, which
            // GridLayoutManager rejects, so the count is raised to 1.
            columns = Math.max(columns, 1);

            // Both decorations are removed first, so a mode switch never leaves the old spacing
            // attached and never adds the same one twice.
            recyclerView.removeItemDecoration(gridSpacingDecoration);
            recyclerView.removeItemDecoration(listSpacingDecoration);

            switch (this.cardViewMode) {
                case GRID:
                    recyclerView.addItemDecoration(gridSpacingDecoration);
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                    break;
                case FULL:
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    break;
                case SIMPLE:
                    recyclerView.addItemDecoration(listSpacingDecoration);
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                    break;
            }
            // The pooled holders were inflated for the old mode, so the pool is cleared to stop
            // them being reused with the new layout.
            recyclerView.getRecycledViewPool().clear();
        }
    }

    /**
     * Returns this for chaining. Setting the mode the fragment already has does nothing.
     */
    public LibraryFragment setCardViewMode(Configuration.CardViewMode mode) {
        if (this.cardViewMode != mode) {
            this.cardViewMode = mode;
            updateLayout();
        }
        return this;
    }

    /**
     * Builds every holder for the fragment's adapter, choosing the item layout from cardViewMode
     * as it stands when the holder is created.
     */
    public class CardViewHolderFactory implements ViewFactory {

        @Override
        public BaseViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
            View v = null;

            LayoutInflater from = LayoutInflater.from(context);
            switch (cardViewMode) {
                case GRID:
                    v = LibraryViewUtils.inflateCard(context, R.layout.library_card_item, parent, false);
                    break;
                case FULL:
                    v = from.inflate(R.layout.library_grid_item, parent, false);
                    break;
                case SIMPLE:
                    v = from.inflate(R.layout.library_list_item, parent, false);
                    break;
            }
            // Every item view is tagged with the fragment's tag under R.id.tag_view.
            v.setTag(R.id.tag_view, LibraryFragment.this.tag);

            // The holder receives the current mode, and the current itemListener is copied onto
            // it.
            LibraryItemHolder holder = new LibraryItemHolder(v, cardViewMode);
            holder.itemListener = itemListener;
            return holder;
        }
    }
}
