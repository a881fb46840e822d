/*
 * Gives every item of a RecyclerView the same fixed margins, resolved once from dimension
 * resources when the decoration is built.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space around every row; each side is a dimension resource, 0 for none.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int left, top, right, bottom;

    public GridSpacingDecoration(Context context, int leftRes, int topRes, int rightRes, int bottomRes) {
        left = size(context, leftRes);
        top = size(context, topRes);
        right = size(context, rightRes);
        bottom = size(context, bottomRes);
    }

    private static int size(Context context, int res) {
        // A resource id of 0 means no space on that side, so it is never looked up.
        return res == 0 ? 0 : context.getResources().getDimensionPixelSize(res);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets do not depend on position, so neighbours add up: with left 8px and right
        // 8px, two adjacent items end up 16px apart.
        outRect.set(left, top, right, bottom);
    }
}
