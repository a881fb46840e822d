/*
 * Keeps one process-wide style, set through its setters: a background resource, a typeface and a
 * text size in pixels. It builds custom-view toasts with that style. Every make, create and show
 * variant ends in the three-argument makeText. Variants without a duration use Toast.LENGTH_SHORT,
 * and makeErrorText uses LENGTH_LONG. Style values left unset keep the TextView's defaults, so the
 * setters can be called in any order or not at all.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Makes the app's toasts: a text on the app's toast background, in its font and size.
 */
public class ToastFactory {
    public static ToastFactory instance;

    public int background;
    public Typeface typeface;
    public int textSize;

    /**
     * Synchronized so that two threads calling it for the first time at once do not make two
     * instances. The style setters themselves are not synchronized.
     */
    public static synchronized ToastFactory getInstance() {
        if (instance == null) {
            instance = new ToastFactory();
        }
        return instance;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** The text size in pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** A toast showing text for duration (Toast.LENGTH_SHORT or LENGTH_LONG); not yet shown. */
    public Toast makeText(Context context, CharSequence text, int duration) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels for the current display. Example: at a density of 2.0 this
        // gives 24 px, so 24 px of padding left and right and 12 px top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding / 2, padding, padding / 2);
        // Zero is the unset value here; a zero or negative textSize likewise leaves the TextView's
        // default size.
        if (background != 0) {
            view.setBackgroundResource(background);
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // The toast is built on the application context, while the TextView uses the given
        // context, so the text's theme and resources come from the caller's context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }

    public Toast makeText(Context context, CharSequence text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public Toast makeText(Context context, int textRes) {
        return makeText(context, context.getString(textRes), Toast.LENGTH_SHORT);
    }

    public Toast makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public Toast makeToast(Context context, CharSequence text) {
        return makeText(context, text);
    }

    public Toast makeToast(Context context, int textRes) {
        return makeText(context, textRes);
    }

    public Toast makeToastRes(Context context, int textRes) {
        return makeText(context, textRes);
    }

    public Toast makeResourceText(Context context, int textRes) {
        return makeText(context, textRes);
    }

    public Toast makeTextToast(Context context, CharSequence text) {
        return makeText(context, text);
    }

    public Toast makeMessageToast(Context context, CharSequence text) {
        return makeText(context, text);
    }

    public Toast makeErrorText(Context context, CharSequence text) {
        return makeText(context, text, Toast.LENGTH_LONG);
    }

    public Toast create(Context context, CharSequence text) {
        return makeText(context, text);
    }

    /** Makes and shows a toast. */
    public void show(Context context, CharSequence text) {
        makeText(context, text).show();
    }
}
