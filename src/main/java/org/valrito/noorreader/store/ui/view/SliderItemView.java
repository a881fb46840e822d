/*
 * A slider tile made of an image, a title and a loading bar. loadingListener shows the bar when a
 * load starts and hides it on completion, failure or cancellation. DashboardSliderView passes that
 * listener together with DEFAULT_OPTIONS when it loads an image into imageView.
 */
package org.valrito.noorreader.store.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.valrito.noorreader.R;

public class SliderItemView extends FrameLayout {
    /**
     * Built once in the static block: a placeholder drawable while loading, disk caching on and
     * memory caching off, so loaded bitmaps are not kept in the memory cache.
     */
    public static final DisplayImageOptions DEFAULT_OPTIONS;
    public TextView titleView;
    public ImageView imageView;
    public ProgressBar loadingBar;
    public final ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason error) {

            loadingBar.setVisibility(GONE);

        }

        @Override
        public void onLoadingCancelled(String imageUri, View bgImage) {

            loadingBar.setVisibility(GONE);

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

            loadingBar.setVisibility(GONE);

        }

        @Override
        public void onLoadingStarted(String imageUri, View holder) {

            loadingBar.setVisibility(VISIBLE);

        }
    };

    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.bg_store_item_slider_preview_placeholder);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(false);
        DEFAULT_OPTIONS = builder.build();
    }

    public SliderItemView(Context context) {
        super(context);
        initViews(context);
    }

    public SliderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        SliderItemView.inflate(context, R.layout.layout_dashboard_slider_item, this);
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        // The title starts hidden, and setting its text does not show it.
        titleView.setVisibility(GONE);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
    }

}
