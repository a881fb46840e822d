/*
 * Base screen that can wrap its content in the navigation drawer and can run an update check on
 * creation, both switched by boolean intent extras. setContentView is overridden, so a subclass
 * that calls it with its own layout gets that layout placed inside the drawer when include_drawer
 * is set. A drawer tap closes the drawer and goes to openDrawerItem, which starts the matching
 * screen. Subclasses name their own item through getDrawerActionId, so that item is shown checked
 * and tapping it does nothing.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.valrito.account.INoorAccount;
import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.NotificationActivity;
import org.valrito.noorreader.dictionary.ui.DictionaryActivity;
import org.valrito.noorreader.home.HomeActivity;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity;
import org.valrito.noorreader.settings.SettingsActivity;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.noorreader.store.ui.WishListActivity;
import org.valrito.noorreader.support.ui.SupportActivity;

/**
 * A screen that may have the app's navigation drawer: with the intent extra "include_drawer" its
 * content is put inside a drawer layout whose panel leads to the main screens; with
 * "check_for_update" it checks for a new version of the app.
 */
public class DrawerActivity extends BaseActivity3 {
    public DrawerHelper drawerHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("check_for_update", false)) {
            ApplicationUpdate.getInstance().checkForUpdate(this, false, null);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!getIntent().getBooleanExtra("include_drawer", false)) {
            super.setContentView(layoutResID);
            return;
        }
        // The drawer layout is inflated without a parent and becomes the whole content view; the
        // screen's own layout is attached inside drawer_content.
        DrawerLayout drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_drawer, null);
        ViewGroup content = drawerLayout.findViewById(R.id.drawer_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        NavigationView navigationView = drawerLayout.findViewById(R.id.drawer_slider);
        // 0 means the screen has no item of its own, so no item is checked.
        if (getDrawerActionId() != 0) {
            navigationView.setCheckedItem(getDrawerActionId());
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // drawerHelper is assigned below, after the listener is set but before the view is
                // shown, so it is set by the time a tap arrives.
                drawerHelper.drawerLayout.closeDrawer(drawerHelper.drawerGravity);
                return openDrawerItem(item.getItemId());
            }
        });
        drawerHelper = new DrawerHelper(drawerLayout, navigationView, Gravity.START);
        super.setContentView(drawerLayout);
    }

    /** Opens the screen of a drawer item; the screen's own item does nothing. */
    public boolean openDrawerItem(int itemId) {
        if (itemId == getDrawerActionId()) {
            // Returning true here keeps the current item selected without starting the screen
            // again.
            return true;
        }
        if (itemId == R.id.nav_home) {
            // CLEAR_TOP reuses a home screen already in the back stack and closes the screens
            // above it, instead of stacking another one.
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (itemId == R.id.nav_store) {
            StoreActivity.launch(this);
        } else if (itemId == R.id.nav_library) {
            startActivity(new Intent(this, LibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (itemId == R.id.nav_wishlist) {
            startActivity(new Intent(this, WishListActivity.class));
        } else if (itemId == R.id.nav_supports) {
            startActivity(new Intent(this, SupportActivity.class));
        } else if (itemId == R.id.nav_dictionary) {
            startActivity(new Intent(this, DictionaryActivity.class));
        } else if (itemId == R.id.nav_notifications) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (itemId == R.id.nav_file_explorer) {
            startActivity(new Intent(this, NBKFileExplorerActivity.class));
        } else if (itemId == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            // Returning false for an unknown item tells the navigation view not to show it as
            // selected.
            return false;
        }
        return true;
    }

    /** The screen's own drawer item; 0 when it has none. */
    public int getDrawerActionId() {
        return 0;
    }

    /** The screen's drawer; null without one. */
    public DrawerHelper getDrawer() {
        return drawerHelper;
    }
}
