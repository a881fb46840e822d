package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SheetClickListener implements ClickListener {
    public final BottomSheetBehavior behavior;
    public final int state;

    public SheetClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean onTap(View sender, ClickListener.ClickEvent event) {
        // Moves the sheet to the state given at construction; the tap is always consumed.
        behavior.K(state);
        return true;
    }
}
