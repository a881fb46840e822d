/*
 * A BaseItemListView with the two constructors Android calls: one from code with a context, and
 * one from layout XML with its attributes.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list whose clicks {@link ListItemClickListener} handles.
 */
public class ItemListView extends BaseItemListView {
    public ItemListView(Context context) {
        super(context);
    }

    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
