/*
 * Builds the app's dialogs in one place. Each method fills an AlertDialog.Builder and ends in
 * show, which creates the dialog, shows it and then restyles it. The fonts go on afterwards
 * because the message view and buttons are only found once the dialog is shown. Titles go through
 * applyTitle, which replaces the standard title with a padded TextView in the medium font. The
 * progress dialog is built separately and keeps its default style.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

/**
 * Builds and shows the app's alert, confirmation and progress dialogs in the app's fonts.
 */
public class DialogHelper {

    /** Shows a message with OK and Cancel, both reported to listener. */
    public static AlertDialog showConfirmDialog(Context context, int messageRes, DialogInterface.OnClickListener listener) {
        // The same listener takes both buttons, so it has to tell them apart by the which
        // argument, BUTTON_POSITIVE or BUTTON_NEGATIVE.
        return showConfirmDialog(context, null, context.getString(messageRes), listener, listener);
    }

    /** Shows a message under a title with OK and Cancel; an empty title is left out. */
    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener positive,
                                                DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only a non-empty title gets the custom title view, so no blank header is shown.
        if (StringUtils.isNotEmpty(title)) {
            applyTitle(builder, title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, positive);
        builder.setNegativeButton(R.string.cancel, negative);
        return show(builder);
    }

    /** Shows a titled message whose positive button says positiveRes, with Cancel beside it. */
    public static AlertDialog showConfirmDialog(Context context, Drawable icon, int titleRes, int messageRes,
                                                int positiveRes, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (icon != null) {
            builder.setIcon(icon);
        }
        applyTitle(builder, context.getString(titleRes));
        builder.setMessage(messageRes);
        builder.setPositiveButton(positiveRes, listener);
        // Cancel reports to the same listener as the positive button.
        builder.setNegativeButton(R.string.cancel, listener);
        return show(builder);
    }

    /** Shows a yes/no question. */
    public static AlertDialog showChoiceDialog(Context context, Drawable icon, String message,
                                               DialogInterface.OnClickListener positive,
                                               DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (icon != null) {
            builder.setIcon(icon);
        }
        builder.setMessage(message);
        // Uses the platform's yes and no strings instead of the app's OK and Cancel.
        builder.setPositiveButton(android.R.string.yes, positive);
        builder.setNegativeButton(android.R.string.no, negative);
        return show(builder);
    }

    /** Shows a message with one OK button. */
    public static AlertDialog showAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, listener);
        return show(builder);
    }

    public static AlertDialog showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        return showAlert(context, message, listener);
    }

    /** Shows a spinning progress dialog with message that the user cannot cancel. */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // The dialog cannot be cancelled by back or by an outside tap, so the caller must dismiss
        // the returned dialog itself.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Gives the dialog a title in the app's medium font. */
    public static void applyTitle(AlertDialog.Builder builder, String title) {
        Context context = builder.getContext();
        TextView titleView = new TextView(context);
        // Converts 20dp to pixels for this screen's density; at density 2.0 this gives 40 px.
        // There is no bottom padding, so the message sits right below the title.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        titleView.setPadding(padding, padding, padding, 0);
        // The size is in sp, so it scales with the user's font-size setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Font.MEDIUM.getTypeface());
        titleView.setText(title);
        builder.setCustomTitle(titleView);
    }

    /** Puts the message and buttons of a shown dialog in the app's fonts. */
    public static void applyStyle(AlertDialog dialog) {
        // These views exist only once the dialog has been shown; a dialog without a message gives
        // null and is skipped.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTypeface(Font.REGULAR.getTypeface());
        }
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        // Missing buttons come back null and are skipped; a dialog from showAlert, for example,
        // has only the positive one.
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTypeface(Font.MEDIUM.getTypeface());
            }
        }
    }

    public static void applyDialogStyle(AlertDialog dialog) {
        applyStyle(dialog);
    }

    public static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        // Styling comes after show because applyStyle looks up the dialog's views.
        applyStyle(dialog);
        return dialog;
    }
}
