/*
 * An ImageView that keeps a checked flag for the Checkable interface and adds the checked state to
 * its drawable state, so state-based drawables can show it. Clicks flip the flag unless
 * toggleOnClick is false.
 */
package unnamed;

import android.content.Context;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {

    public final static int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    public boolean checked = false;
    public boolean toggleOnClick = true;

    public CheckableImageView(final Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room to add the checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // Toggling first means click listeners already see the new state.
        if (toggleOnClick) toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(final boolean checked) {
        // The drawable state is refreshed only on a real change.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
