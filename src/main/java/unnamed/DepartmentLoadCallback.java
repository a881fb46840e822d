/*
 * Takes the loaded departments of the new-ticket screen and puts them into the spinner's adapter
 * in place of the old ones.
 */
package unnamed;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.support.ui.NewThreadActivity;

/**
 * Fills the department spinner of the new-ticket screen with the loaded departments.
 */
public class DepartmentLoadCallback implements ResultCallback<List<ItemInfo>> {
    public final NewThreadActivity activity;
    public final NewThreadActivity.DepartmentAdapter adapter;

    public DepartmentLoadCallback(NewThreadActivity activity, NewThreadActivity.DepartmentAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onResult(List<ItemInfo> departments) {
        // Null means no response: a toast tells the user, and the adapter keeps what it had.
        if (departments == null) {
            ToastFactory.getInstance().makeText(activity, R.string.error_no_response).show();
            return;
        }
        adapter.clear();
        adapter.addAll(departments);
    }
}
