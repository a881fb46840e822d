/*
 * Forwards a click of the selection toolbar's dictionary button to the toolbar's listener. The
 * listener is read on every click, so one set later is still reached; when none is set, the tap
 * does nothing.
 */
package unnamed;

import android.view.View;

import org.valrito.noorreader.view.SelectionToolbarView;

/**
 * Passes a tap on the dictionary button of the selection toolbar to its listener.
 */
public class DictionaryClickListener implements View.OnClickListener {
    public final SelectionToolbarView toolbar;

    public DictionaryClickListener(SelectionToolbarView toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        if (toolbar.listener != null) {
            toolbar.listener.onDictionaryClick();
        }
    }
}
