/*
 * Factory for list row holders; viewType lets one factory return different holder kinds for the
 * same data type D.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Makes the row holders of a list.
 */
public interface ViewFactory<V extends BaseViewHolder<D>, D> {
    V createViewHolder(Context context, ViewGroup parent, int viewType);
}
