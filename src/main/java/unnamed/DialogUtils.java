/*
 * Shows a scrollable, link-aware text in a plain dialog and returns it already shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialogs of the readers.
 */
public class DialogUtils {
    /** Shows a text, such as a footnote, in a dialog that a tap outside closes. */
    public static Dialog showText(Context context, Spannable text) {
        TextView textView = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(org.valrito.noorreader.R.dimen.base_ui_text_margin);
        // The text gets twice the standard UI margin on every side.
        textView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        textView.setText(text);
        // Makes ClickableSpans in the text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The ScrollView lets long texts scroll inside the dialog instead of being cut off.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(scrollView).create();
        // A tap outside closes the dialog, as back does; the caller can still dismiss the returned
        // dialog earlier.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
