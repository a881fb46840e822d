/*
 * Turns the keyboard's done action into the toolbar listener's ok action and returns true to
 * consume it. Any other action, or a missing listener, returns false so the text view handles the
 * key as usual.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.valrito.noorreader.view.SelectionToolbarView;

/**
 * Saves the note of the selection toolbar when the keyboard's done key is pressed.
 */
public class CommentEditorActionListener implements TextView.OnEditorActionListener {
    public final SelectionToolbarView toolbar;

    public CommentEditorActionListener(SelectionToolbarView toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The KeyEvent argument is ignored; only actionId decides.
        if (actionId == EditorInfo.IME_ACTION_DONE && toolbar.listener != null) {
            // -1 is the action of the ok button, which saves the note
            toolbar.listener.onActionClick(-1);
            return true;
        }
        return false;
    }
}
