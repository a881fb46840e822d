package unnamed;

import android.view.View;

/** Hands the clicked entry of an {@link ItemListView} to its click callback when one is set; never consumes the click. */
public class ListItemClickListener implements ItemSelectionListener<ListItem> {
    public final ItemListView listView;

    public ListItemClickListener(ItemListView listView) {
        this.listView = listView;
    }

    public boolean onItemClick(View v, ItemViewer viewer, ItemBase item, int position) {
        ListItem clickedItem = (ListItem) item;
        BaseItemListView.ItemClickCallback cb = listView.itemClickCallback;
        if (cb != null) {
            ListItem listItem = (ListItem) listView.getAdapter().getItem(position);
            cb.onItemClick(v, position, listItem);
        }
        // Always returns false, so the click is passed on to other handlers.
        return false;
    }
}
