/*
 * Home dashboard screen. onCreate registers an EventBus listener and calls loadDashboard, which
 * starts a background LoadDashboardTask, clears the container, fills the layout's slider with
 * three built-in items and inflates a "more" button. When the task completes, it appends parsed
 * slider and collection sections below that button. Payment and book events walk the container's
 * view tree and rebind the matching grid cells. Each resume puts a fresh header view at index 0,
 * and onDestroy cancels the task and unregisters the listener.
 */
package org.valrito.noorreader.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.Iterator;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.DashboardEnums;
import org.valrito.noorreader.store.ui.view.DashboardSliderView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiResponse;
import unnamed.BookManager;
import unnamed.BookModel;
import unnamed.CollectionSection;
import unnamed.Dashboard;
import unnamed.DashboardCollectionView;
import unnamed.DashboardSection;
import unnamed.DrawerActivity;
import unnamed.FontUtil;
import unnamed.GridViewHolder;
import unnamed.HomeHeaderView;
import unnamed.MoreClickListener;
import unnamed.SliderItem;
import unnamed.SliderSection;
import unnamed.StringUtils;
import unnamed.ToastFactory;

public class HomeActivity extends DrawerActivity {

    public static final int defaultIndex = 0;
    public DashboardSliderView slider;
    public LinearLayout container;
    public HomeActivity.LoadDashboardTask loadTask;
    /**
     * A separate subscriber object, so the same instance is passed to register in onCreate and to
     * unregister in onDestroy.
     */
    public Object eventListener = new Object() {

        // Runs on the main thread because it changes views; payment results with any status other
        // than SUCCESSFUL are ignored.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult event) {
            if (event.status == SalesResult.PaymentStatus.SUCCESSFUL)
                applySalesResult(container, event);
        }

        // Rebinds every grid cell whose item equals the book carried by the event.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(StoreService.BooksEvent event) {
            refreshItem(container, event.books);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // External means any action other than ACTION_VIEW, including a null action. The extra is
        // added before super.onCreate, so it is already in the intent while the base onCreate
        // runs.
        boolean isExternal = !(getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase(Intent.ACTION_VIEW));
        if (isExternal)
            getIntent().putExtra("include_drawer", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Up navigation to a parent is enabled only for ACTION_VIEW launches.
        if (!isExternal) {
            enableParentActivity(true);
        }

        BookModel.getInstance().refresh();
        container = findViewById(R.id.container);
        slider = findViewById(R.id.slider);
        // Registered before loadDashboard, so events that arrive while the task runs still update
        // cells.
        EventBus.getDefault().register(eventListener);
        loadDashboard();
    }

    @Override
    public int getDrawerActionId() {
        return R.id.nav_home;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // loadTask is assigned by loadDashboard in onCreate. cancel(false) does not interrupt
            // a running doInBackground, but AsyncTask then skips onPostExecute. Any exception from
            // the call is logged, and unregister still runs.
            loadTask.cancel(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(eventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Configuration.getInstance().setSelectedDrawerItem(R.string.nav_home);
        // Removes the first HomeHeaderView found and then adds a new one. If there was at most one
        // header before, there is exactly one afterwards, at the top.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof HomeHeaderView) {
                container.removeViewAt(i);
                break;
            }
        }
        HomeHeaderView view = new HomeHeaderView(this);
        // Both branches place the header at index 0; an empty container simply takes it as its
        // first child.
        if (container.getChildCount() >= 1)
            container.addView(view, 0);
        else
            container.addView(view);
    }

    /**
     * A depth-first walk. A child tagged with a GridViewHolder is handled as a leaf and is not
     * descended into. Example: for a sale with ids {3, 7}, a cell whose product id is 7 is marked
     * purchased, rebound, and then refreshState is called; a cell with id 5 is left alone.
     */
    public final void applySalesResult(ViewGroup parent, SalesResult event) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            Object tag = child.getTag(R.id.tag_viewHolder);
            if (tag instanceof GridViewHolder) {
                GridViewHolder viewHolder = (GridViewHolder) tag;
                BookManager viewModel = viewHolder.item;
                boolean containsId = event.containsId(viewModel.getProductId());
                if (containsId) {
                    viewModel.setPurchased(true);
                    viewHolder.bind(viewModel);
                    viewModel.refreshState(this, false);
                }
            } else if (child instanceof ViewGroup)
                applySalesResult((ViewGroup) child, event);
        }
    }

    /**
     * The same walk as applySalesResult, but it matches by BookManager equality and binds the
     * event's book object into the holder.
     */
    public final void refreshItem(ViewGroup parent, BookManager book) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            Object tag = child.getTag(R.id.tag_viewHolder);
            if (tag instanceof GridViewHolder) {
                GridViewHolder viewHolder = (GridViewHolder) tag;
                BookManager viewModel = viewHolder.item;
                if (book.equals(viewModel))
                    viewHolder.bind(book);
            } else if (child instanceof ViewGroup)
                refreshItem((ViewGroup) child, book);
        }
    }

    @Override
    public void onAccountChange(INoorAccount.AccountSwitchedEvent event) {
        super.onAccountChange(event);
        loadDashboard();
    }

    public final void loadDashboard() {
        // The task starts before the container is cleared. Its onPostExecute runs on the main
        // thread only after this method returns, so its sections are added after the clear and
        // after the more button.
        loadTask = new HomeActivity.LoadDashboardTask();
        loadTask.execute();
        container.removeAllViews();

        // A fixed three-item XLARGE section for the slider declared in the layout, separate from
        // any slider sections the task adds.
        SliderSection sliderSection = new SliderSection();
        sliderSection.size = DashboardEnums.Size.XLARGE;
        DashboardEnums.SliderType sliderType = DashboardEnums.SliderType.CAROUSEL;
        DashboardEnums.TransitionType transition = DashboardEnums.TransitionType.SLIDE_RIGHT;
        sliderSection.itemCount = 3;

        SliderItem item1 = new SliderItem();
        // If getColor throws, the item keeps its default background color.
        try {
            item1.backgroundColor = ContextCompat.getColor(getBaseContext(), R.color.mywhite);
        } catch (Exception ex) {
        }
        item1.title = "Salam1";
        item1.imageUrl = "http://portal.example/wp-content/uploads/2015/11/av-policy.jpg";
        item1.linkUrl = "http://portal.example/wp-content/uploads/2015/11/av-policy.jpg";
        item1.scaleType = ImageView.ScaleType.FIT_CENTER;
        sliderSection.items.add(item1);

        SliderItem item2 = new SliderItem();
        try {
            item2.backgroundColor = ContextCompat.getColor(getBaseContext(), R.color.mywhite);
        } catch (Exception ex) {
        }
        item2.title = "TesteMan";
        item2.imageUrl = "http://portal.example/wp-content/uploads/2016/03/lync-mobile-ad-1024x682.jpg";
        item2.linkUrl = "http://portal.example/wp-content/uploads/2016/03/lync-mobile-ad-1024x682.jpg";
        item2.scaleType = ImageView.ScaleType.FIT_CENTER;
        sliderSection.items.add(item2);

        SliderItem item3 = new SliderItem();
        try {
            item3.backgroundColor = ContextCompat.getColor(getBaseContext(), R.color.myblack);
        } catch (Exception ex) {
        }
        item3.title = "Khodahafez";
        item3.imageUrl = "http://portal.example/wp-content/uploads/2016/03/1394Projects-724x1024.jpg";
        item3.linkUrl = "http://portal.example/wp-content/uploads/2016/03/1394Projects-724x1024.jpg";
        item3.scaleType = ImageView.ScaleType.FIT_CENTER;
        sliderSection.items.add(item3);


        slider.setSliderData(sliderSection);
        LayoutInflater inflater = getLayoutInflater();
        // With attachToRoot set to true, inflate returns the container itself, so the lookup below
        // searches the whole container for the more button.
        View root = inflater.inflate(R.layout.btn_more_layout, container, true);
        View moreBtn = root.findViewById(R.id.more);
        FontUtil.applyFont(moreBtn, Font.REGULAR.getTypeface());
        moreBtn.setOnClickListener(new MoreClickListener(this));
    }

    /**
     * Fetches the dashboard payload off the main thread and builds views from it on the main
     * thread. errorMessage carries the failure text from doInBackground to onPostExecute.
     */
    public class LoadDashboardTask extends AsyncTask<Void, Void, Dashboard> {
        public String errorMessage;

        @Override
        public Dashboard doInBackground(Void... voids) {
            Dashboard dashboard = null;
            StoreService service = StoreService.getInstance();
            // On error, dashboard stays null and the response message is kept for the toast.
            ApiResponse<String> result = service.fetchSubscriptionToken(false);
            if (!result.hasError())
                dashboard = Dashboard.parse(result.getData());
            else
                errorMessage = result.message;
            return dashboard;
        }

        @Override
        public void onPostExecute(Dashboard dashboard) {
            super.onPostExecute(dashboard);
            // Sections are appended in parsed order. Section types other than slider and
            // collection add nothing.
            if (dashboard != null) {
                Iterator<DashboardSection> iterator = dashboard.sections.iterator();
                while (iterator.hasNext()) {
                    DashboardSection section = iterator.next();
                    if (section instanceof SliderSection) {
                        DashboardSliderView sliderView = new DashboardSliderView(HomeActivity.this);
                        sliderView.setSliderData((SliderSection) section);
                        container.addView(sliderView);
                    } else if (section instanceof CollectionSection) {
                        // shadow divider above each collection
                        View v = new View(HomeActivity.this);
                        v.setBackgroundResource(R.color.divider_shadow_bottom);
                        // The divider is full width, with its height taken from a dimension
                        // resource. Its 16dp bottom margin becomes pixels through the display
                        // density, e.g. density 2.0 gives 32px.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.bottom_shadow_height));
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        params.bottomMargin = (int) (16 * metrics.density);
                        container.addView(v, params);

                        DashboardCollectionView collectionView = new DashboardCollectionView(HomeActivity.this);
                        collectionView.setCollectionData((CollectionSection) section);
                        container.addView(collectionView);
                    }
                }
            } else {
                // A null dashboard with an empty or null message shows no toast.
                if (!StringUtils.isEmpty(errorMessage))
                    ToastFactory.getInstance().create(ReaderApp.appContext, errorMessage).show();
            }
        }
    }
}
