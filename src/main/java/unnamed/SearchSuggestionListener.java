/*
 * A click listener tied to one suggestion string; a click passes that string to the
 * SelectionListener it was built with.
 */
package unnamed;

import android.view.View;

/**
 * The tap on one search suggestion: hands its text to the selection listener.
 */
public class SearchSuggestionListener implements View.OnClickListener {

    /** Told which suggestion was picked. */
    public interface SelectionListener {
        void itemSelected(String suggestion);
    }

    public final String suggestion;
    public final SelectionListener selectionListener;

    public SearchSuggestionListener(String suggestion, SelectionListener selectionListener) {
        this.suggestion = suggestion;
        this.selectionListener = selectionListener;
    }

    @Override
    public void onClick(View v) {
        // With no selection listener, a tap does nothing.
        if (selectionListener != null) {
            selectionListener.itemSelected(suggestion);
        }
    }
}
