package com.potyvideo.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;
import unnamed.SliderPager;

/**
 * Stand-in for the image slider library's SliderLayout (not served): a pager of slides (adapter
 * holds them) with a page indicator; setCycling(true) turns the pages every duration milliseconds.
 */
public class SliderLayout extends RelativeLayout {
    public final ViewPager pager;
    public final CircleIndicator indicator;
    public final SliderPager adapter = new SliderPager();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long duration = 4000;
    public boolean cycling;

    /** The page transitions. */
    public enum Transformer {
        /**
         * Only Default is defined here; the slider library's enum also names effects such as
         * Accordion, Fade and ZoomOut.
         */
        Default
    }

    /** Where the page indicator sits. */
    public enum PresetIndicators {
        /**
         * Only Center_Bottom is defined here; the library also offers other positions such as
         * Right_Bottom and Left_Top.
         */
        Center_Bottom
    }

    public final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (cycling && adapter.getCount() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            if (cycling) {
                handler.postDelayed(this, duration);
            }
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new CircleIndicator(context);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 48);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicator, indicatorParams);
        indicator.setViewPager(pager);
        adapter.registerDataSetObserver(indicator.getDataSetObserver());
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Starts (true) or stops turning the pages on their own. */
    public void setCycling(boolean cycle) {
        cycling = cycle;
        handler.removeCallbacks(nextPage);
        if (cycle) {
            handler.postDelayed(nextPage, duration);
        }
    }

    /** The Default transition turns the pages without an effect. */
    public void setPresetTransformer(Transformer transformer) {
        pager.setPageTransformer(false, null);
    }

    /** Puts the page indicator at the bottom, in the middle. */
    public void setPresetIndicator(PresetIndicators indicators) {
        ((LayoutParams) indicator.getLayoutParams()).addRule(CENTER_HORIZONTAL);
        indicator.requestLayout();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(nextPage);
    }
}
