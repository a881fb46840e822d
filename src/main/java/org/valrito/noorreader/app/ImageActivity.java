/*
 * Shows one image full screen in a zoomable view. The path comes from the img_src intent extra and
 * is resolved through ServerSetting, then loaded with Universal Image Loader while the loading
 * indicator shows. On success the content is revealed; on failure the activity closes and an error
 * toast appears.
 */
package org.valrito.noorreader.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.valrito.android.widget.TouchImageView;
import org.valrito.noorreader.R;

import unnamed.BaseActivity;
import unnamed.ToastFactory;

public class ImageActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableParentActivity(true);
		setTitle(R.string.title_enlarge_image);
		ImageView imageView = new TouchImageView(this);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(imageView);
		getLoadingMaster().showLoading();

        final String imageName = getIntent().getStringExtra("img_src");
        // imageListener is a field initializer, so it already exists when onCreate passes it here;
        // display options and the progress listener are null.
        ImageLoader.getInstance().displayImage(ServerSetting.resolve(imageName),
                new ImageViewAware(imageView),
                null, imageListener, null
        );
	}

    public ImageLoadingListener imageListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            getLoadingMaster().showContent();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            finish();
            ToastFactory.getInstance().makeToast(ImageActivity.this, R.string.toast_load_error).show();
        }
    };

}
