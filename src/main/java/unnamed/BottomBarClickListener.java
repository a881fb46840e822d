/*
 * Hands every click to the bottom bar it was built with, whatever view was clicked, and the bar
 * opens its go-to-page dialog.
 */
package unnamed;

import android.view.View;

import org.valrito.noorreader.view.BookViewBottomBar;

/**
 * Opens the go-to-page dialog from the page label of the bottom bar.
 */
public class BottomBarClickListener implements View.OnClickListener {
    public final BookViewBottomBar bottomBar;

    public BottomBarClickListener(BookViewBottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public void onClick(View v) {
        bottomBar.openGotoPageDialog();
    }
}
