/*
 * Click handler for the settings fragment's mode toggle.
 */
package unnamed;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
    public final SettingsFragment settingsFragment;

    public ToggleClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        // Enables the confirm button from the current selection before flipping the toggle, then
        // reports the new toggle state and refreshes the content.
        settingsFragment.confirmButton.setEnabled(settingsFragment.selection.isComplete());
        settingsFragment.modeToggle.toggle();
        settingsFragment.onToggleChanged(settingsFragment.modeToggle);
        settingsFragment.refreshContent();
    }
}
