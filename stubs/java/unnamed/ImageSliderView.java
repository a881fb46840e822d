/*
 * Each getView() builds a new ImageView, maps scaleType to a scale type and loads imageUrl via
 * Universal Image Loader.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.potyvideo.slider.library.SliderTypes.BaseSliderView;

/**
 * Stand-in for the image slider library's plain image slide (not served): the image at imageUrl,
 * scaled as scaleType says, on backgroundColor.
 */
public class ImageSliderView extends BaseSliderView {

    public ImageSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView view = new ImageView(context);
        view.setBackgroundColor(backgroundColor);
        switch (scaleType) {
            case CenterCrop:
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case Fit:
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case FitCenterCrop:
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            default:
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        ImageLoader.getInstance().displayImage(imageUrl, view);
        return view;
    }
}
