/*
 * Accessibility command that moves a bottom sheet to the state given at construction and returns
 * true to report the command as performed.
 */
package unnamed;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SheetClickListener implements AccessibilityViewCommand {
    public final BottomSheetBehavior behavior;
    public final int state;

    public SheetClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean perform(View sender, AccessibilityViewCommand.CommandArguments event) {
        behavior.setState(state);
        return true;
    }
}
