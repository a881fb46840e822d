/*
 * An ImageView whose height follows its width by a fixed ratio. The ratio is read from dimension
 * resources once, and each measure pass applies it.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.valrito.noorreader.R;

/**
 * Image whose height is its measured width times aspectRatio. The ratio comes from the default
 * image dimensions, height divided by width.
 */
public class CoverImageView extends ImageView {

    /**
     * A public field, so a new value only takes effect on the next measure pass.
     */
    public float aspectRatio = 1;

    public CoverImageView(Context context) {
        this(context, null);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        int width = resources.getDimensionPixelSize(R.dimen.image_default_width);
        int height = resources.getDimensionPixelSize(R.dimen.image_default_height);
        // Float division; for example 200 px wide and 300 px high gives 1.5.
        aspectRatio = (float) height / width;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever its mode, so UNSPECIFIED with size 0 gives 0 × 0. A width
        // of 300 at 1.5 gives 450, truncated toward zero.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * aspectRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
