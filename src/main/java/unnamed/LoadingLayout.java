/*
 * Swaps the view that LoadingMaster keeps in contentView.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import org.valrito.noorreader.view.LoadingMaster;

/**
 * A LoadingMaster whose content is a view built in code rather than an inflated layout.
 */
public class LoadingLayout extends LoadingMaster {

    public LoadingLayout(Context context) {
        super(context);
    }

    /** Takes view as the content, in place of any earlier one. */
    public void setContentView(View view) {
        // The earlier content is detached first, so repeated calls leave a single content view.
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        // Index 0 places the content below the other children, which draw over it; it fills the
        // layout in both directions.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
