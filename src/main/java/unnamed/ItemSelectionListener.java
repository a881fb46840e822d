/*
 * Callback interface whose one method gets the clicked view, the viewer, the item and its
 * position.
 */
package unnamed;

import android.view.View;

/**
 * Told when an entry of type T is clicked; returns whether the click was consumed.
 */
public interface ItemSelectionListener<T extends ItemBase> {
    boolean onItemClick(View v, ItemViewer viewer, ItemBase item, int position);
}
