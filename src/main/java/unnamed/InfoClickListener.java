/*
 * Click handler that dismisses the BookInfoDialog it was built with, whichever view was clicked.
 */
package unnamed;

import android.view.View;

/**
 * Closes the book info dialog.
 */
public class InfoClickListener implements View.OnClickListener {
    public final BookInfoDialog dialog;

    public InfoClickListener(BookInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
