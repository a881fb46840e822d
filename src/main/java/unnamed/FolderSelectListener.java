/*
 * Single-choice dialog callback: the chosen item's text is taken as a folder path and compared
 * with Configuration's current storage path, and a different path starts the fragment's move task.
 */
package unnamed;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.settings.SettingsPreferenceFragment;

/**
 * Moves the app's data to the storage folder chosen in the settings; choosing the current folder
 * does nothing.
 */
public class FolderSelectListener implements MaterialDialog.ListCallbackSingleChoice {
    public final SettingsPreferenceFragment fragment;

    public FolderSelectListener(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        String path = text.toString();
        // An exact string comparison, so the same folder written differently, for example with a
        // trailing separator, counts as a change.
        if (!path.equals(Configuration.getInstance().getStorageDirectoryPath())) {
            SettingsPreferenceFragment.startTask(fragment, path);
        }
        // Returning true accepts the choice in the dialog.
        return true;
    }
}
