/*
 * Holds one slide's data; the image address is resolved against the server setting when it is
 * asked for.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import org.valrito.noorreader.app.ServerSetting;

/**
 * One slide of a dashboard slider: its image, title, background colour and the address a tap
 * opens.
 */
public class SliderItem {
    public String title;
    public String imageUrl;
    public String linkUrl;
    public int backgroundColor;
    /**
     * CENTER_CROP unless set otherwise.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    /** The address the image is loaded from. */
    public String getImageUrl(Context context) {
        // context is not used; the stored imageUrl goes through ServerSetting.resolve.
        return ServerSetting.resolve(imageUrl);
    }
}
