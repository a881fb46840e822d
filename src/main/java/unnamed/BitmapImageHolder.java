/*
 * An ImageHolder made from a resource id or a bitmap, with a helper that turns a holder into a
 * drawable, optionally tinted.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * An icon given by a drawable resource or a bitmap.
 */
public class BitmapImageHolder extends ImageHolder {

    public BitmapImageHolder(int resourceId) {
        super(resourceId);
    }

    public BitmapImageHolder(Bitmap bitmap) {
        super(bitmap);
    }

    /**
     * The holder's drawable, tinted with iconColor when tint is set; null with no holder or
     * image. paddingDp is for icon fonts; drawables take none.
     */
    public static Drawable resolveDrawable(BitmapImageHolder holder, Context context, int iconColor, boolean tint, int paddingDp) {
        if (holder == null) {
            return null;
        }
        Drawable icon = null;
        // A resourceId of -1 means no resource. A resource wins over a bitmap when both are
        // present, and with neither the result is null.
        if (holder.resourceId != -1) {
            icon = ContextCompat.getDrawable(context, holder.resourceId);
        } else if (holder.bitmap != null) {
            icon = new BitmapDrawable(context.getResources(), holder.bitmap);
        }
        if (icon != null && tint) {
            // mutate gives this drawable its own state, so the colour filter does not spread to
            // other drawables loaded from the same resource. SRC_IN keeps the icon's shape and
            // replaces its colours with iconColor.
            icon = icon.mutate();
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        return icon;
    }
}
