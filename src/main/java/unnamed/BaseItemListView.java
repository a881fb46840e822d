/*
 * A ListView that carries a callback for item clicks. The callback receives the clicked view, its
 * position and its ListItem.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list of {@link ListItem} entries that reports clicks on them to its callback.
 */
public class BaseItemListView extends ListView {
    /**
     * Null until set; this class never calls it itself.
     */
    public ItemClickCallback itemClickCallback;

    public BaseItemListView(Context context) {
        super(context);
    }

    public BaseItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told which entry was clicked.
     */
    public interface ItemClickCallback {
        void onItemClick(View view, int position, ListItem item);
    }
}
