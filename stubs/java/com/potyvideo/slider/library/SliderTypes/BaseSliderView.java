package com.potyvideo.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;

import unnamed.SliderPager;

/**
 * Stand-in for the image slider library's slide (not served): one page of a SliderLayout, with
 * the members DashboardSliderView sets: the image address, the click listener, the pager that
 * shows it, how the image is scaled and the background colour.
 */
public abstract class BaseSliderView {
    public final Context context;
    public String imageUrl;
    /**
     * Nothing here ever calls it; the library calls its listener's onSliderClick(BaseSliderView)
     * when a slide is tapped.
     */
    public OnSliderClickListener clickListener;
    public SliderPager pager;
    public ScaleType scaleType = ScaleType.CenterInside;
    public int backgroundColor;

    /** How a slide's image fills the slide. */
    public enum ScaleType {
        CenterCrop, CenterInside, Fit, FitCenterCrop
    }

    /** Told of taps on a slide. */
    public interface OnSliderClickListener {
    }

    public BaseSliderView(Context context) {
        this.context = context;
    }

    /** The slide's view. */
    public abstract View getView();
}
