/*
 * Static display helpers: dp-to-pixel conversion, status bar height with a fallback, theme
 * attribute and color lookup, and setting or clearing window flags.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import org.valrito.noorreader.R;

@SuppressLint({"InlinedApi"})
public class DisplayUtils {
    // The scale is densityDpi / 160; for example, 480 dpi gives 3.0, so 8 dp becomes 24 px.
    public static float dpToPx(float dp, Context context) {
        return (((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f) * dp;
    }

    public static int getStatusBarHeight(Context context, boolean returnDefaultIfNotFound) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, and then the result
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        int result2 = result;
        // The app's own status_bar_height dimension is read on every call, even when the platform
        // value is used.
        int dpResultId = context.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        // With no platform height, 0 is returned unless the caller wants the default.
        if (result2 == 0 && !returnDefaultIfNotFound) {
            return 0;
        }
        // Example: platform height 63 returns 63; with no platform value and
        // returnDefaultIfNotFound true, the app dimension is returned.
        return result2 != 0 ? result2 : dpResultId;
    }

    // Returns the resolved value's raw data, or 0 when the attribute does not resolve.
    public static int resolveThemeAttr(Context context, int attrRes) {
        TypedValue outValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attrRes, outValue, true)) {
            return outValue.data;
        }
        return 0;
    }

    public static int getThemeColor(Context context, int attrRes, int defaultResId) {
        int color = resolveThemeAttr(context, attrRes);
        // Because 0 also means "not found", a theme color whose value is 0 falls back to
        // defaultResId.
        if (color != 0) {
            return color;
        }
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        // The overload that takes a Theme exists from API 23; older versions use the one without
        // it.
        if (Build.VERSION.SDK_INT >= 23) {
            return res.getColor(defaultResId, theme);
        }
        return res.getColor(defaultResId);
    }

    public static void setWindowFlag(Activity activity, int flags, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            // Turning on ORs the bits in, and turning off clears exactly those bits with ~flags;
            // other flags are left untouched.
            winParams.flags |= flags;
        } else {
            winParams.flags &= ~flags;
        }
        win.setAttributes(winParams);
    }
}
