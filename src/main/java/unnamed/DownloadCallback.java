/*
 * Handles the volume-list answer for the basket. On failure it shows a toast with the server's
 * message, or a generic one. On success it starts the download of each volume that is not already
 * done or busy. Before that, the volume's book context gets the licence and title of the basket
 * book that lists it, along with the volume info itself. The bottom bar is refreshed at the end.
 */
package unnamed;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.ui.BasketSeriesFragment;

/**
 * Starts the downloads of the volumes a VolumeDownloadTask was given, each under the licence of
 * the listed book it belongs to, and then updates the basket's bottom bar.
 */
public class DownloadCallback {
    public final BasketSeriesFragment fragment;
    public final List<BookManager> books;

    public DownloadCallback(BasketSeriesFragment fragment, List<BookManager> books) {
        this.fragment = fragment;
        this.books = books;
    }

    public void onResult(ApiResponse<VolumeList> result) {
        if (result.hasError() || result.getData() == null || result.getData().getVolumes() == null) {
            String message = StringUtils.isEmpty(result.getMessage())
                    ? ReaderApp.appContext.getString(R.string.operation_failed) : result.getMessage();
            ToastFactory.getInstance().makeText(ReaderApp.appContext, message).show();
            return;
        }
        for (VolumeInfo volume : result.getData().getVolumes()) {
            BookContext context = ReaderApp.getBookService().getBookContext(volume.getDocId());
            // Volumes without a context, already downloaded, or already busy are skipped, so a
            // repeated answer does not start a second download.
            if (context == null || context.isDownloaded() || context.isBusy()) {
                continue;
            }
            // Every matching book is applied in turn, so if several list the volume, the last
            // one's licence and title win.
            for (BookManager book : books) {
                if (book.getVolumeInfo(volume.getDocId()) != null) {
                    context.license = book.getLicense();
                    context.setTitle(book.getTitle());
                }
            }
            context.volumeInfo = volume;
            context.download(volume.getFormat());
        }
        // Reached only after a successful answer, since the error path returns earlier.
        fragment.updateBottomBar();
    }
}
