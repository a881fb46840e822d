/*
 * Holds an image as either a resource id, with -1 meaning none, or a bitmap. Static helpers put a
 * drawable, or a holder's image, into an ImageView.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

public class ImageHolder {

    public int resourceId = -1;

    public Bitmap bitmap;

    /**
     * With a selected drawable, the view shows selectedDrawable while selected and drawable
     * otherwise. scaleImage sends either case through PaddedDrawable with scale and padding. A
     * null drawable hides the view with GONE and ignores the other arguments.
     */
    public static void applyDrawable(Drawable drawable, int scale, Drawable selectedDrawable, int padding, boolean scaleImage, ImageView view) {
        if(drawable != null) {
            if(selectedDrawable != null) {
                // set state selector image
                boolean scale1 = scaleImage;
                if(scale1) {
                    PaddedDrawable pad = new PaddedDrawable(drawable, selectedDrawable, scale, padding);
                    view.setImageDrawable(pad);
                } else {
                    StateListDrawable driver = new StateListDrawable();
                    driver.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                    // The empty state set matches every state, so it must come after the selected
                    // entry: StateListDrawable uses the first entry that matches.
                    driver.addState(new int[]{}, drawable);

                    view.setImageDrawable(driver);
                }
            } else {
                boolean driver = scaleImage;
                if(driver) {
                    PaddedDrawable scale1 = new PaddedDrawable(drawable, scale, padding);
                    view.setImageDrawable(scale1);
                } else {
                    view.setImageDrawable(drawable);
                }
            }

            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when either argument is null. The bitmap takes priority over the resource id;
     * if neither is set, the view is cleared and false is returned. imageHolder must really be a
     * BitmapImageHolder, because it is cast.
     */
    public static boolean applyToView(ImageHolder imageHolder, ImageView imageView, String target) {
        boolean ret = false;

        if(imageHolder != null && imageView != null) {
            BitmapImageHolder holder = (BitmapImageHolder) imageHolder;
            if(holder.bitmap != null) {
                imageView.setImageBitmap(holder.bitmap);
            } else if(holder.resourceId != -1) {
                imageView.setImageResource(holder.resourceId);
            } else {
                imageView.setImageBitmap(null);
                return ret;
            }
            ret = true;
        }

        return ret;
    }
    public ImageHolder(int resourceId) {
        this.resourceId = resourceId;
    }
    public ImageHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
