/*
 * Click handler for one volume on a BookShelfView that picks an action from the volume's
 * BookContext and the book's readability. The checks run in a fixed order: a downloaded volume
 * opens even when the later conditions also hold, and a busy download is reset before any purchase
 * is considered. For a purchase, the volume becomes the shelf's pending sale, the shelf is
 * registered on EventBus once, and PaymentActivity starts with the book's product id.
 */
package unnamed;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.noorreader.store.ui.view.BookShelfView;

/**
 * The tap on one volume of a book shelf: a downloaded volume opens, a running download stops, a
 * volume the visitor may read is downloaded, and any other is bought first, once the visitor is
 * signed in; the shelf then waits for the payment's result to download it.
 */
public class VolumeClickListener implements View.OnClickListener {
    public final BookShelfView shelf;
    public final BookContext context;
    public final BookManager.StoreItemDecorator volume;

    public VolumeClickListener(BookShelfView shelf, BookContext context, BookManager.StoreItemDecorator volume) {
        this.shelf = shelf;
        this.context = context;
        this.volume = volume;
    }

    @Override
    public void onClick(View v) {
        BookManager book = shelf.bookManager;
        if (context.isDownloaded()) {
            BookOpener.open(shelf.context, book.getId(), volume.getDocId());
        } else if (context.isBusy()) {
            context.state.reset();
        } else if (book.isReadable(LibraryViewUtils.getBooleanThemeAttr(shelf.context))) {
            // The book's license is copied onto the context before the download of the volume's
            // format starts.
            context.license = book.getLicense();
            context.download(volume.getFormat());
        } else if (INoorAccount.getInstance().requireLogin(shelf.context)) {
            shelf.pendingSale = volume;
            // Checked first because EventBus throws when the same subscriber is registered twice,
            // which would happen on a second purchase tap.
            if (!EventBus.getDefault().isRegistered(shelf)) {
                EventBus.getDefault().register(shelf);
            }
            PaymentActivity.start(shelf.context, new ArrayList<>(Collections.singletonList(new OrderItem(book.getProductId()))),
                    0, book.getTitle());
        }
    }
}
