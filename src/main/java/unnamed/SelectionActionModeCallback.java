/*
 * The action mode for a text selection in one of three activities. It inflates the selection menu.
 * On a tap it either defers to AuthorActivity or takes the selected text from a page or scroll
 * view activity and copies, shares or searches it. When the mode ends, it clears the activity's
 * actionMode field.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bibliography.AuthorActivity;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.search.LibrarySearchActivity;

/**
 * The action mode of a text selection: copy, share or search the selected text.
 */
public class SelectionActionModeCallback implements ActionMode.Callback {
    public final AppCompatActivity activity;

    public SelectionActionModeCallback(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.text_selection, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false: the menu is never changed after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // AuthorActivity handles every item itself, so no selected text is read for it.
        if (activity instanceof AuthorActivity) {
            return AuthorActivity.handleContextAction((AuthorActivity) activity, item.getItemId());
        }
        // Any other activity is treated as a ScrollViewActivity, and one of neither type fails the
        // cast.
        String text = activity instanceof PageViewActivity ? ((PageViewActivity) activity).getSelectedText()
                : ((ScrollViewActivity) activity).getSelectionExcerpt();
        switch (item.getItemId()) {
            case R.id.menu_copy:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has a null label and carries only the plain text.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
                ToastFactory.getInstance().makeText(activity, R.string.copied_to_clipboard_message).show();
                return true;
            case R.id.menu_share:
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                // A chooser with no title, so the user picks the receiving app each time.
                activity.startActivity(Intent.createChooser(share, null));
                return true;
            case R.id.menu_search:
                // CLEAR_TOP closes the activities above an existing search screen and brings it
                // forward with the new query and the clear_last_result extra.
                activity.startActivity(new Intent(activity, LibrarySearchActivity.class)
                        .putExtra("clear_last_result", true)
                        .putExtra("search_query", text)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
        }
        // Items other than copy, share and search are left unhandled.
        return false;
    }

    /** Lets the activity start a new action mode for its next selection. */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (activity instanceof PageViewActivity) {
            ((PageViewActivity) activity).actionMode = null;
        } else if (activity instanceof ScrollViewActivity) {
            ((ScrollViewActivity) activity).actionMode = null;
        } else if (activity instanceof AuthorActivity) {
            ((AuthorActivity) activity).actionMode = null;
        }
    }
}
