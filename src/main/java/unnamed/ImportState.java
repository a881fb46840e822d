package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * Importing a book archive (the file at the context's uri) into the library, one import at a time
 * in the background. A completed import hands the book on to indexing; the listeners of the archive
 * in ExtractionManager hear how it ended.
 */
public class ImportState extends BookState {
    public static final ExecutorService importer = Executors.newSingleThreadExecutor();

    @Override
    public BookStateType getType() {
        return BookStateType.IMPORT;
    }

    @Override
    public void doStart() {
        importer.execute(new Runnable() {
            @Override
            public void run() {
                String uri = context.getUri();
                if (status != Status.PENDING) {
                    ExtractionManager.getInstance().forwardingListener.onCancel(uri);
                    return;
                }
                setStatus(Status.RUNNING);
                ArchiveInfo info;
                try {
                    info = LibraryDataProvider.getInstance().importBook(uri);
                } catch (Exception e) {
                    fail(ErrorType.fromException(e));
                    ExtractionManager.getInstance().forwardingListener.onFileProgress(uri);
                    ExtractionManager.getInstance().forwardingListener.onError(uri, e);
                    return;
                }
                setStatus(Status.COMPLETE);
                ExtractionManager.getInstance().forwardingListener.onFileProgress(uri);
                ExtractionManager.getInstance().forwardingListener.onComplete(uri, info);
                IndexState index = new IndexState();
                context.setState(index);
                index.start();
            }
        });
    }

    /** A queued import that has not begun is dropped; the state becomes idle again. */
    @Override
    public void reset() {
        error = ErrorType.NO_ERROR;
        status = Status.IDLE;
    }

    @Override
    public boolean isReady() {
        return status == Status.COMPLETE;
    }
}
