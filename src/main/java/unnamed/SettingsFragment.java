/*
 * Keeps the entry mode in inputMode and shows the view that belongs to it. onToggleChanged only
 * records the mode, so refreshContent has to follow it before the visible content changes.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

/**
 * A settings screen whose header toggle switches between two ways of entering the selection:
 * a list, or text input. The confirm button is enabled while the selection is complete.
 */
public class SettingsFragment extends Fragment {
    public Button confirmButton;
    public Selection selection;
    public CompoundButton modeToggle;
    public View listContent;
    public View inputContent;
    /** Whether the selection is entered as text. */
    public boolean inputMode;

    /**
     * Takes the mode from the toggle: checked means text input.
     */
    public void onToggleChanged(CompoundButton toggle) {
        inputMode = toggle.isChecked();
    }

    /**
     * Shows the content of the current mode and hides the other one.
     */
    public void refreshContent() {
        // GONE rather than INVISIBLE, so the hidden view takes no space and exactly one of the two
        // views is laid out.
        listContent.setVisibility(inputMode ? View.GONE : View.VISIBLE);
        inputContent.setVisibility(inputMode ? View.VISIBLE : View.GONE);
    }

    /**
     * What has been selected so far.
     */
    public interface Selection {
        boolean isComplete();
    }
}
