/*
 * Image view whose height follows its width through the book cover's width-to-height ratio, so
 * covers keep their shape at any width the parent offers.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

import org.valrito.noorreader.R;

public class RoundedCoverImageView extends RoundedImageView {

    /**
     * The default of 1, a square, holds only until the constructor replaces it.
     */
    public float aspectRatio = 1;

    public RoundedCoverImageView(Context context) {
        this(context, null);
    }

    public RoundedCoverImageView(Context context, AttributeSet attr) {
        super(context, attr);
        // This ratio is width over height, and onMeasure divides the width by it to get the
        // height.
        aspectRatio = (float) getResources().getDimensionPixelSize(R.dimen.book_cover_width) /
                getResources().getDimensionPixelSize(R.dimen.book_cover_height);
    }

    /**
     * The incoming height spec is ignored. With a 100 by 150 cover ratio, about 0.667, and a 300
     * px width, the height becomes 450 px, and both sizes are passed down as EXACTLY.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width / aspectRatio);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }
}
