/*
 * When the options dialog reports a chosen entry, maps the entry's item id to a position in the
 * activity's document and selects that position in its text view.
 */
package unnamed;

import org.valrito.noorreader.bibliography.AuthorActivity;

/**
 * Scrolls the biography to the table of contents entry chosen.
 */
public class TocSelectListener implements OptionsDialog.Listener {

    public final AuthorActivity activity;

    public TocSelectListener(AuthorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(TocItem item) {
        activity.textView.setSelection(activity.document.getItemPosition(item.getItemId()));
    }
}
