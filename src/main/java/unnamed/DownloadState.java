/*
 * Drives one book's download as a state of its context. doStart asks the store service for the
 * file's URL and queues it with the shared download manager under the context's per-format key.
 * downloadListener turns the manager's callbacks into status changes. When the download completes,
 * the file path becomes the context's URI and a fresh import state replaces this one and is
 * started. reset cancels by the same key, so starting and cancelling always name the same queued
 * download.
 */
package unnamed;

import java.io.File;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.store.StoreService;

/**
 * Downloading a book's file of one format from the store through the download manager. Every
 * progress step is told to the book's observers; a completed download becomes the book's file and
 * is handed on to import.
 */
public class DownloadState extends BookState {
    public final DocFormat format;

    public final DownloadManager.Listener downloadListener = new DownloadManager.Listener() {
        @Override
        public void onProgress(String key, DownloadProgress progress) {
            setStatus(Status.RUNNING);
        }

        @Override
        public void onComplete(String key, File file) {
            // The URI is set before the import state is installed and started, so the import
            // begins with the downloaded file as the book's URI.
            context.setUri(file.getAbsolutePath());
            setStatus(Status.COMPLETE);
            ImportState importState = new ImportState();
            context.setState(importState);
            importState.start();
        }

        @Override
        public void onError(String key, Exception e) {
            fail(ErrorType.fromException(e));
        }

        @Override
        public void onCancel(String key) {
            setStatus(Status.STOP);
        }
    };

    public DownloadState(DocFormat format) {
        this.format = format;
    }

    public DocFormat getFormat() {
        return format;
    }

    @Override
    public BookStateType getType() {
        return BookStateType.DOWNLOAD;
    }

    @Override
    public void doStart() {
        try {
            String key = context.getDownloadKey(format);
            String url = StoreService.getInstance().getBookMbkUrl(context.getId(), format);
            File target = new File(FileUtil.getDownloadDir("downloads"), key);
            // A refused enqueue is turned into an exception so that it ends in the same fail call
            // as an error from the key or URL lookups.
            if (!DownloadManager.getInstance().enqueue(key, url, target, downloadListener)) {
                throw new IllegalStateException("Download not queued: " + key);
            }
        } catch (Exception e) {
            fail(ErrorType.fromException(e));
        }
    }

    /** Cancels the book's queued or running download and makes the state idle again. */
    @Override
    public void reset() {
        if (context != null) {
            DownloadManager.getInstance().cancel(context.getDownloadKey(format));
        }
        error = ErrorType.NO_ERROR;
        status = Status.IDLE;
    }

    @Override
    public boolean isReady() {
        return status == Status.COMPLETE;
    }
}
