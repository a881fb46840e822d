/*
 * Opens a book in the background and reports the outcome to a callback when done. doInBackground
 * first tries to build a BookPageProvider from the locally stored book. If that fails, the local
 * database is deleted, a sample archive is downloaded into the samples directory, extracted into
 * the book directory and opened again. Errors from any stage become a message through ErrorType
 * and are kept in errorMessage, which onPostExecute hands to the callback in place of the result.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.store.StoreService;

/**
 * Loads or downloads book and creates {@link BookPageProvider} object.
 */
public class BookOpenTask extends AsyncTask<Void, String, Boolean> {

    public BookPageProvider result;
    public Context context;
    public String bookId = "";
    public String errorMessage;

    public Callback<BookPageProvider> callback;

    public BookOpenTask(Context context, String bookId, Callback<BookPageProvider> callback) {
        this.context = context;
        this.bookId = bookId;
        this.callback = callback;
    }

    /**
     * Returns true with result set, or false with errorMessage set; every exception is caught,
     * including those from the store lookup and from reading the format code.
     */
    public final boolean openBook() {
        try {
            StoreService storeService = StoreService.getInstance();
            Book book = storeService.getBookDatabase(this.bookId);
            TextBuilder textBuilder = new HtmlRenderer(this.context);
            this.result = new BookPageProvider(context, book, textBuilder, storeService.getBookDir(book.getFormatInfo().getFormatCode()));
        } catch (Exception e) {
            StoreService storeService = StoreService.getInstance();
            String dbPath = storeService.getDatabasePath(this.bookId);
            // The stored database that failed to open is deleted before the fallback download and
            // extraction in doInBackground.
            FileUtil.deleteRecursively(new File(dbPath));
            this.errorMessage = ErrorType.fromException(e).getMessage();
            return false;
        }

        return true;
    }

    @Override
    public Boolean doInBackground(Void[] params) {

        if (!this.openBook()) {

            // try to download sample and open then
            try {
                File zipFile;
                // The sample is fetched in PMBK format and saved as the book id plus that format's
                // extension; for id "123" the file is "123." followed by the extension, inside the
                // samples directory.
                String mbkUrl = StoreService.getInstance().getBookMbkUrl(this.bookId, DocFormat.PMBK);
                String localPath = FileUtil.ensureDirectory(Configuration.samplesDirectory).getAbsolutePath()
                        + File.separator + this.bookId + "." + DocFormat.PMBK.getExtension();
                zipFile = new File(localPath);
                DownloadTask downloadTask = new DownloadTask(mbkUrl, localPath);
                // Overwrite is enabled, so a file already at localPath is replaced by the new
                // download.
                downloadTask.overwrite = true;
                // The listener copies a download failure into errorMessage, so a false return here
                // still carries a message if onFailure was called.
                downloadTask.listener = this.downloadListener;
                downloadTask.run();
                if (downloadTask.failed) {
                    return false;
                }

                // The archive is extracted into the directory for the document key derived from
                // the book id, not into a directory named by the raw id.
                String documentKey = BookIdUtils.toDocumentKey(this.bookId);
                File bookDir = StoreService.getInstance().getBookDir(documentKey);
                ArchiveVerifier archiveVerifier = new ArchiveVerifier(this.context, zipFile.getAbsolutePath());
                archiveVerifier.extractTo(bookDir.getAbsolutePath());

                // The second attempt uses openBook again; if it fails, it deletes the database
                // once more and sets its own error message.
                return openBook();

            } catch (Exception e) {
                // Errors while fetching the URL, building paths or extracting end here, and the
                // task reports false.
                errorMessage = ErrorType.fromException(e).getMessage();
            }
            return false;
        }

        return true;
    }

    /**
     * Initialized as a field, so the listener exists before doInBackground runs; onFailure writes
     * to this task's errorMessage.
     */
    public DownloadTask.DownloadListener downloadListener = new DownloadTask.DefaultDownloadListener() {
        @Override
        public void onFailure(String url, Throwable e) {
            errorMessage = ErrorType.fromException(e).getMessage();
        }
    };

    @Override
    public void onPostExecute(Boolean success) {

        // A cancelled task never calls the callback, whether or not it succeeded.
        if (this.isCancelled())
            return;

        // A null callback is allowed; the result is then computed and dropped.
        if (callback != null) {
            if (success) {
                callback.OnSuccess(result);
            } else {
                callback.onFailure(errorMessage);
            }
        }
    }

}
