/*
 * Typed base for recycler holders. Subclasses must implement bind, while unbind and release are
 * empty hooks to override when bind takes something that must be given back.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler row that shows one item of type D.
 */
public abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(D item);

    /**
     * Drops what bind set up before the row shows another item.
     */
    public void unbind() {
    }

    /**
     * Frees what the row holds once it leaves the screen for good.
     */
    public void release() {
    }
}
