/*
 * Shows a SliderSection as an auto-cycling image slider, or as a single SliderItemView when it has
 * fewer than two items. initViews inflates the layout and finds both views; setSliderData then
 * shows just one of them and sizes it to the section's height. For several items, each SliderItem
 * becomes an ImageSliderView appended to the slider's pager, with its ImageView scale type mapped
 * onto the slider library's smaller set. The single-item path loads the image through the
 * universal image loader with SliderItemView's options and loading listener, and binds a click
 * listener for item 0.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.potyvideo.slider.library.SliderLayout;
import com.potyvideo.slider.library.SliderTypes.BaseSliderView;

import java.util.List;

import org.valrito.noorreader.R;

import unnamed.ImageSliderView;
import unnamed.SliderItem;
import unnamed.SliderItemClickListener;
import unnamed.SliderPager;
import unnamed.SliderSection;
import unnamed.PersianTextUtils;

public class DashboardSliderView extends RelativeLayout {
    public SliderLayout slider;
    public SliderItemView singleItemView;

    public DashboardSliderView(Context context) {
        super(context);
        initViews(context);
    }

    public DashboardSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        RelativeLayout.inflate(context, R.layout.layout_dashboard_slider, this);
        // The home layout gives this view the slider's id too, so the search starts at the child.
        slider = (SliderLayout) getChildAt(0).findViewById(R.id.slider);
        singleItemView = (SliderItemView) findViewById(R.id.singleItemView);
    }

    public SliderLayout getSlider() {
        return slider;
    }

    /**
     * Two or more items take the slider path. Anything else takes the single-item path, which
     * reads items.get(0) and so needs at least one item; an empty list throws
     * IndexOutOfBoundsException.
     */
    public void setSliderData(SliderSection section) {
        List<SliderItem> items = section.items;
        if (items.size() > 1) {
            singleItemView.setVisibility(GONE);
            slider.setVisibility(VISIBLE);
            slider.setDuration(section.interval * 1000);
            for (int i = 0; i < items.size(); i++) {
                SliderItem item = items.get(i);
                BaseSliderView.ScaleType scaleType;
                // CENTER_CROP maps to CenterCrop and FIT_XY to Fit; FIT_CENTER, FIT_START and
                // FIT_END map to FitCenterCrop; CENTER, CENTER_INSIDE, MATRIX and any other value
                // map to CenterInside.
                switch (item.scaleType) {
                    case CENTER_CROP:
                        scaleType = BaseSliderView.ScaleType.CenterCrop;
                        break;
                    case CENTER_INSIDE: {
                        scaleType = BaseSliderView.ScaleType.CenterInside;
                        break;
                    }
                    case CENTER: {
                        scaleType = BaseSliderView.ScaleType.CenterInside;
                        break;
                    }
                    case FIT_CENTER: {
                        scaleType = BaseSliderView.ScaleType.FitCenterCrop;
                        break;
                    }
                    case FIT_END: {
                        scaleType = BaseSliderView.ScaleType.FitCenterCrop;
                        break;
                    }
                    case FIT_START: {
                        scaleType = BaseSliderView.ScaleType.FitCenterCrop;
                        break;
                    }
                    case FIT_XY: {
                        scaleType = BaseSliderView.ScaleType.Fit;
                        break;
                    }
                    case MATRIX: {
                        scaleType = BaseSliderView.ScaleType.CenterInside;
                        break;
                    }
                    default: {
                        scaleType = BaseSliderView.ScaleType.CenterInside;
                    }
                }
                ImageSliderView sliderView = new ImageSliderView(getContext());
                sliderView.backgroundColor = item.backgroundColor;
                sliderView.imageUrl = item.getImageUrl(getContext());
                sliderView.scaleType = scaleType;
                sliderView.clickListener = new BaseSliderView.OnSliderClickListener() {
                };
                // Add the slide to the slider's pager and refresh it.
                SliderPager pager = slider.adapter;
                sliderView.pager = pager;
                pager.slides.add(sliderView);
                pager.notifyDataSetChanged();
            }
            slider.setCycling(true);
            slider.setPresetTransformer(SliderLayout.Transformer.Default);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setDuration(4000);
            // The slider takes the full width and the height the section computes from this view's
            // context.
            slider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, section.getHeight(getContext())));
        } else {
            singleItemView.setVisibility(VISIBLE);
            slider.setVisibility(GONE);
            // The URL is resolved with the single view's context, as getImageUrl takes a Context.
            String imageUrl = section.items.get(0).getImageUrl(singleItemView.getContext());
            ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(singleItemView.imageView), SliderItemView.DEFAULT_OPTIONS,
                    singleItemView.loadingListener, null);
            // The click listener is given the view, the whole section and item index 0.
            singleItemView.imageView.setOnClickListener(new SliderItemClickListener(singleItemView, section, 0));
            singleItemView.imageView.setBackgroundColor(section.items.get(0).backgroundColor);
            // Unlike the slider path, the single item applies its ImageView scale type directly,
            // with no mapping.
            singleItemView.imageView.setScaleType(section.items.get(0).scaleType);
            // The title text is set here, but SliderItemView hides titleView when it is built and
            // nothing here makes it visible.
            singleItemView.titleView.setText(PersianTextUtils.normalize(section.items.get(0).title, -1));
            singleItemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, section.getHeight(getContext())));
        }
    }
}
