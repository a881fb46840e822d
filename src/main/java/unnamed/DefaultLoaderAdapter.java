/*
 * Backs a loader-driven RecyclerView with an in-memory list and reports each change with the
 * matching fine-grained notify call. Loaded pages are appended at the end, single additions go to
 * the front, and a reset empties the list. Every index the RecyclerView sees is an index into
 * items.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader adapter that keeps the loaded pages in one list, in load order.
 */
public class DefaultLoaderAdapter<V extends BaseViewHolder<D>, D> extends LoaderRecyclerAdapter<V, D> {
    public List<D> items = new ArrayList<>();

    public DefaultLoaderAdapter(Context context) {
        super(context);
    }

    @Override
    public int indexOf(D item) {
        return items.indexOf(item);
    }

    @Override
    public void setItem(int index, D item) {
        items.set(index, item);
        notifyItemChanged(index);
    }

    @Override
    public void onDataLoaded(List<D> newData) {
        // A null or empty page changes nothing. Otherwise, with 10 items held and 5 loaded, rows
        // 10 to 14 are announced as inserted.
        if (newData != null && !newData.isEmpty()) {
            int start = items.size();
            items.addAll(newData);
            notifyItemRangeInserted(start, newData.size());
        }
    }

    @Override
    public void onReset() {
        // The count is taken before clearing so the removal notice covers the old rows; an empty
        // list sends no notice.
        int count = items.size();
        items.clear();
        if (count > 0) {
            notifyItemRangeRemoved(0, count);
        }
    }

    @Override
    public D getItem(int index) {
        return items.get(index);
    }

    @Override
    public D getItemAt(int index) {
        // An out-of-range index gives null, where getItem would throw.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public boolean isEmptyItem(D item) {
        return item == null;
    }

    @Override
    public boolean isSelected(D item) {
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Puts the item first in the list, unless the list holds it already.
     */
    @Override
    public void addItem(D item) {
        // Duplicates are judged by equals, so an equal item anywhere in the list blocks the
        // insert.
        if (items.contains(item)) {
            return;
        }
        items.add(0, item);
        notifyItemInserted(0);
    }

    @Override
    public void removeItem(D item) {
        // Only the first equal item is removed, and its old index is the one reported.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }
}
