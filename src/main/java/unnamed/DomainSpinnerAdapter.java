/*
 * Plain ArrayAdapter over the search domains; each row shows the item's toString in the given
 * layout resource.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter of the search domains (search types), shown by their titles.
 */
public class DomainSpinnerAdapter<T> extends ArrayAdapter<T> {

    public DomainSpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
