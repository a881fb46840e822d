/*
 * Page transformer that squeezes pages horizontally as they move away from the centre.
 */
package unnamed;

import android.view.View;

public class ZoomPageTransformer extends ViewPageTransformer {

    public ZoomPageTransformer() {
        super();
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        // A negative position pivots at the left edge, any other at the right. Scale is 1 minus
        // the distance, so position -0.25 gives 0.75, anchored left.
        page.setPivotX(position < 0 ? 0 : pageWidth);
        page.setScaleX(position < 0 ? 1 + position : 1 - position);
    }
}
