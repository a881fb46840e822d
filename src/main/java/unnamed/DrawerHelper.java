/*
 * Bundles the views DrawerActivity needs to close its drawer; all three are fixed at construction.
 */
package unnamed;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The navigation drawer of a screen: its layout, the panel that slides in and the side it comes
 * from.
 */
public class DrawerHelper {
    public final DrawerLayout drawerLayout;
    public final View sliderView;
    /**
     * A Gravity side such as Gravity.START, passed to closeDrawer to name which drawer to close.
     */
    public final int drawerGravity;

    public DrawerHelper(DrawerLayout drawerLayout, View sliderView, int drawerGravity) {
        this.drawerLayout = drawerLayout;
        this.sliderView = sliderView;
        this.drawerGravity = drawerGravity;
    }
}
