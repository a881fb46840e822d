/*
 * Links the file explorer's action mode to its activity. Creating the mode publishes the count
 * item to activity.titleItem, and destroying it clears activity.actionMode and the current
 * explorer's selection. Item clicks go first to the activity's shared selection handler, and only
 * import is handled here.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import org.valrito.noorreader.R;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity;

/**
 * The selection mode of the file explorer: its bar shows the selected count and offers import,
 * select all and cancel; closing it drops the selection.
 */
public class ActionModeCallback implements ActionMode.Callback {
    public final NBKFileExplorerActivity activity;

    public ActionModeCallback(NBKFileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_file_explorer_selection, menu);
        activity.titleItem = menu.findItem(R.id.selection_count);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false to tell the action mode that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Items the shared handler accepts stop here, so import reaches the next check only when
        // that handler declines it.
        if (NBKFileExplorerActivity.handleSelectionMenuItem(activity, item)) {
            return true;
        }
        if (item.getItemId() == R.id.import_files) {
            ((ExplorerFragment) activity.getCurrentExplorer()).importSelected();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The mode can close by any path, including back, so the reference and the selection are
        // reset here.
        activity.actionMode = null;
        activity.getCurrentExplorer().discardSelection();
    }
}
