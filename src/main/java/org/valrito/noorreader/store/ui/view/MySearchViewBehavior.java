/*
 * A CoordinatorLayout behavior that keeps a SearchViewEx at the same vertical translation as an
 * AppBarLayout and, on Lollipop and later, one elevation unit above it, so the search view moves
 * with the app bar as it scrolls.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class MySearchViewBehavior extends CoordinatorLayout.Behavior<SearchViewEx> {
    public MySearchViewBehavior() {
        super();
    }

    public MySearchViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, SearchViewEx child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            ViewCompat.setTranslationY(child, ViewCompat.getTranslationY(dependency));
            float z = ViewCompat.getElevation(dependency) + 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                child.setZ(z);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, SearchViewEx child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // getY is the app bar's top plus its translation, so the search view follows the bar's
            // scroll offset.
            child.setTranslationY(dependency.getY());
            return true;
        }
        return false;
    }

}
