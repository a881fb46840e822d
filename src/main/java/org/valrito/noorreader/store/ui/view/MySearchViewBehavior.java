package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import unnamed.n9;

/**
 * Coordinator behavior that keeps the search view attached to the app bar's position and above its
 * elevation.
 */
public class MySearchViewBehavior extends CoordinatorLayout.c<SearchViewEx> {
    public MySearchViewBehavior() {
        super();
    }

    public MySearchViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean d(CoordinatorLayout parent, SearchViewEx child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            n9.D(child, n9.k(dependency));
            // One unit above the app bar's elevation keeps the search view drawn on top; setZ
            // exists only from Lollipop.
            float z = n9.n(dependency) + 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                child.setZ(z);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean g(CoordinatorLayout parent, SearchViewEx child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // Follows the app bar's Y position, so the search view scrolls with it.
            child.setTranslationY(dependency.getY());
            return true;
        }
        return false;
    }

}
