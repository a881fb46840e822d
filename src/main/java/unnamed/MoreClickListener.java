/*
 * Each tap launches the store from the home activity held since construction; the clicked view is
 * not read.
 */
package unnamed;

import android.view.View;

import org.valrito.noorreader.home.HomeActivity;
import org.valrito.noorreader.store.ui.StoreActivity;

/**
 * The "more" button under the home dashboard: opens the store.
 */
public class MoreClickListener implements View.OnClickListener {
    public final HomeActivity activity;

    public MoreClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StoreActivity.launch(activity);
    }
}
