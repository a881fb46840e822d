/*
 * The menu comes from biblio_selection, and every click goes to BiblioActivity.handleMenuAction. A
 * handled click ends the mode, and ending it by any path clears activity.actionMode and the text
 * selection.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bibliography.BiblioActivity;

/**
 * Action mode of a selection in the bibliography: copy, share or search the selected text.
 */
public class ActionModeCallbackImpl implements ActionMode.Callback {

    public final BiblioActivity activity;

    public ActionModeCallbackImpl(BiblioActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.biblio_selection, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false: the menu is not changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = BiblioActivity.handleMenuAction(activity, item.getItemId());
        if (handled) {
            // Finishing the mode leads to onDestroyActionMode, which drops the selection once the
            // action is done.
            mode.finish();
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.actionMode = null;
        activity.textView.clearSelection();
    }
}
