/*
 * Shows TocItem titles in an AlertDialog and passes the tapped item to a Listener; titles are read
 * from items when show is called.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;

/**
 * Dialog listing the table of contents of a text; choosing an entry hands it to the listener.
 */
public class OptionsDialog {

    public final Context context;
    public List<TocItem> items = new ArrayList<>();
    public Listener listener;

    public OptionsDialog(Context context) {
        this.context = context;
    }

    public void setItems(List<TocItem> items) {
        // A null list becomes an empty one, so show never tests for null; an empty list gives a
        // dialog with only its title.
        this.items = items != null ? items : new ArrayList<TocItem>();
    }

    public void show() {
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.toc_title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which is the position in titles, and titles was filled in the order
                            // of items, so it indexes straight back into items; listener is read
                            // at tap time, so it may be set after show.
                            listener.onItemSelected(items.get(which));
                        }
                    }
                })
                .show();
    }

    public interface Listener {
        void onItemSelected(TocItem item);
    }
}
