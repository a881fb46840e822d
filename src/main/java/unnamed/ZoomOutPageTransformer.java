/*
 * Scales and shifts each page of a pager according to its position relative to the current page.
 */
package unnamed;

import android.view.View;

public class ZoomOutPageTransformer extends ViewPageTransformer {
    @Override
    public void onTransform(View view, float position){
        int pageHeight = view.getHeight();
        int pageWidth = view.getWidth();

        float MIN_SCALE = 0.5f;
        float scaleFactor;

        // Pages to the right keep full size, while pages to the left shrink with distance:
        // position -0.3 gives scale 0.7, and any position below -0.5 is clamped to 0.5.
        if (position>0) {
            scaleFactor = 1f;
        }
        else{
            scaleFactor = Math.abs(1f+position);
        }

        if (scaleFactor<MIN_SCALE) {
            scaleFactor = MIN_SCALE;
        }

        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        view.setPivotX(pageWidth*0.5f);
        view.setPivotY(pageHeight*0.5f);

        // pages on the left move only a quarter of the distance of pages on the right
        float xTrans = (position > 0) ? 1f * pageWidth * position : -1f * pageWidth * position * 0.25f;

        // For position -1 and width 400, the page shifts 100 pixels to the right.
        view.setTranslationX(xTrans);
    }
}
