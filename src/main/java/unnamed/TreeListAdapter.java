/*
 * Shows the children of currentNode as rows. setCurrentNode switches the list to another node and
 * refreshes it, and getParent gives callers the node to go back up to.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.view.TocItemView;

/**
 * Lists the children of one node of a table of contents, a row each.
 */
public class TreeListAdapter extends BaseAdapter {
    public final Context context;
    public BookTree currentNode;

    public TreeListAdapter(Context context) {
        this.context = context;
    }

    public void setCurrentNode(BookTree node) {
        currentNode = node;
        notifyDataSetChanged();
    }

    public BookTree getParent(BookTree node) {
        return node == null ? null : node.getParent();
    }

    @Override
    public int getCount() {
        // A null node gives an empty list, so getItem and getView are then not called for any
        // position.
        return currentNode == null ? 0 : currentNode.getChildCount();
    }

    @Override
    public BookTree getItem(int position) {
        return currentNode.getChildAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay the same when the node changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are cast to TocItemView, which holds as long as every row is inflated from
        // toc_item.
        TocItemView view = (TocItemView) convertView;
        if (view == null) {
            view = (TocItemView) LayoutInflater.from(context).inflate(R.layout.toc_item, parent, false);
        }
        view.setNode(getItem(position));
        return view;
    }
}
