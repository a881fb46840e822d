/*
 * Gives the app's screens shared plumbing. It provides an account-switch subscriber that lives
 * from onCreate to onDestroy, a lazily made main-thread handler, and toolbar and up-button setup.
 * It also adds a loading overlay over the content on first request and closes a navigation drawer
 * if the layout has one. Subclasses override onAccountChange to react to switches and call
 * setToolbar before the action bar helpers, which do nothing while there is no action bar.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.valrito.account.INoorAccount;

import org.valrito.noorreader.R;
import org.valrito.noorreader.view.LoadingMaster;

/**
 * Base of the app's screens: a toolbar as the action bar with an optional up button that closes
 * the screen, the loading overlay, the navigation drawer of screens that have one, and the account
 * switches that a screen follows.
 */
public class BaseActivity3 extends AppCompatActivity {
    public Toolbar toolbar;
    public LoadingMaster loadingMaster;
    public Handler handler;

    /**
     * EventBus calls the annotated method on the main thread for each AccountSwitchedEvent. It
     * only forwards the event to onAccountChange, which subclasses override.
     */
    public Object accountListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(INoorAccount.AccountSwitchedEvent event) {
            onAccountChange(event);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so a screen hears account switches for
        // its whole lifetime. EventBus refuses to register the same object twice, and this pairing
        // keeps to one registration.
        EventBus.getDefault().register(accountListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(accountListener);
    }

    /** Called on the main thread after the account was switched. */
    public void onAccountChange(INoorAccount.AccountSwitchedEvent event) {
    }

    /** A handler on the main thread. */
    public Handler getHandler() {
        // Made on first call and kept, so every caller shares one handler that posts to the main
        // looper whatever thread it is called from.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** Shows title and subtitle in the toolbar. */
    public void setTitles(String title, String subtitle) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the subtitle is skipped, while the title is still set.
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /** Makes toolbar the screen's action bar. */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        // A null toolbar is stored but not installed, leaving any action bar already in place.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** Shows or hides the up button, which leaves the screen. */
    public void enableParentActivity(boolean enable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up button acts exactly like back, so it returns to whatever screen is below.
        // Returning true marks the up press as handled.
        onBackPressed();
        return true;
    }

    /** The loading overlay of the screen, laid over its content on first use. */
    public LoadingMaster getLoadingMaster() {
        // The overlay is created and added with addContentView only once. Later calls return the
        // same view, which fills the window on top of the content set before it.
        if (loadingMaster == null) {
            loadingMaster = new LoadingMaster(this);
            addContentView(loadingMaster, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return loadingMaster;
    }

    /** Closes the navigation drawer of the screen, if it has one. */
    public void closeDrawer() {
        View drawer = findViewById(R.id.drawer_layout);
        // The instanceof check also covers a layout with no drawer_layout, where findViewById
        // gives null.
        if (drawer instanceof DrawerLayout) {
            ((DrawerLayout) drawer).closeDrawers();
        }
    }
}
