package com.potyvideo.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;

import unnamed.SliderPager;

/**
 * Stand-in for the image slider library's slide (not served): one page of a SliderLayout, with
 * the members DashboardSliderView sets: b the image address, c the click listener, d the pager
 * that shows it, e how the image is scaled, f the background colour.
 */
public abstract class BaseSliderView {
    public final Context context;
    public String b;
    public b c;
    public SliderPager d;
    public ScaleType e = ScaleType.CenterInside;
    public int f;

    /** How a slide's image fills the slide. */
    public enum ScaleType {
        CenterCrop, CenterInside, Fit, FitCenterCrop
    }

    /** Told of taps on a slide. */
    public interface b {
    }

    public BaseSliderView(Context context) {
        this.context = context;
    }

    /** The slide's view. */
    public abstract View getView();
}
