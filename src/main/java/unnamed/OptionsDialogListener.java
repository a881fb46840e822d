/*
 * Reacts to a table of contents choice by moving the bibliography text view to that entry.
 */
package unnamed;

import org.valrito.noorreader.bibliography.BiblioActivity;

/**
 * Scrolls the bibliography to the table of contents entry chosen.
 */
public class OptionsDialogListener implements OptionsDialog.Listener {

    public final BiblioActivity activity;

    public OptionsDialogListener(BiblioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(TocItem item) {
        // The activity's document turns the entry's item id into a position in the text, and
        // setSelection moves the view there.
        activity.textView.setSelection(activity.document.getItemPosition(item.getItemId()));
    }
}
