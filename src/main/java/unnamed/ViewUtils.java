/*
 * Stateless static helpers for filling views; they share no state and can be called in any order.
 * The image loader prefers an existing local file and otherwise uses a server URL resolved by
 * ServerSetting.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ServerSetting;

/**
 * Small helpers for filling views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Shows text in view; an empty text hides the view with hiddenVisibility (GONE or INVISIBLE).
     */
    public static void setTextOrHide(TextView view, CharSequence text, int hiddenVisibility) {
        // A null view is ignored, so callers can pass an optional view without checking it first.
        if (view == null) {
            return;
        }
        view.setText(text);
        // TextUtils.isEmpty covers both null and zero length. For example, null with GONE hides
        // the view, while "a" shows it.
        view.setVisibility(TextUtils.isEmpty(text) ? hiddenVisibility : View.VISIBLE);
    }

    /** Gives the search view's text field the app's font. */
    public static void customizeSearchView(SearchView searchView) {
        // If the layout has no view with this id, findViewById gives null and the font is left
        // unchanged.
        TextView text = searchView.findViewById(R.id.search_src_text);
        if (text != null) {
            text.setTypeface(Font.REGULAR.getTypeface());
        }
    }

    public static float dpToPx(Context context, float dp) {
        // Uses the current display density and returns the value unrounded; for example, 16 dp at
        // density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Sets the image of view and the drawable behind it. */
    public static void setImage(ImageView view, int imageRes, int backgroundRes) {
        view.setImageResource(imageRes);
        view.setBackgroundResource(backgroundRes);
    }

    /**
     * Shows the picture at localUri (a file URI) when that file exists, else the one at url.
     */
    public static void loadImage(String url, String localUri, ImageView view) {
        // Parsing a file URI gives its file path; a null localUri skips the file check entirely.
        String path = localUri != null ? Uri.parse(localUri).getPath() : null;
        if (path != null && new File(path).exists()) {
            // The loader receives the URI string itself, not the path extracted from it.
            ImageLoader.getInstance().displayImage(localUri, view);
        } else if (url != null) {
            ImageLoader.getInstance().displayImage(ServerSetting.resolve(url), view);
        }
    }
}
