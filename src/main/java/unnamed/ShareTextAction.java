/*
 * Sends text through an ACTION_SEND chooser. The text is read when execute runs, so it must be set
 * first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text, such as a selection, through the apps that take plain text.
 */
public class ShareTextAction {

    public final Context context;
    public String text;

    public ShareTextAction(Context context) {
        this.context = context;
    }

    public void execute() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        // The chooser has a null title and lists the apps that take a text/plain send.
        context.startActivity(Intent.createChooser(send, null));
    }
}
