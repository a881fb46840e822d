/*
 * Tracks one library book for the book service: its identity, title, source file, ownership,
 * format and current job as a BookState. Every state change and save notifies observers through a
 * snapshot of the observer list. setState also points the state back at this context so it can
 * report. All the is and has queries read the one state object, so their answers change together
 * whenever a job is replaced. save, download and importFrom create and start jobs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * One book (a document of the library) as the book service tracks it: its title, the file it
 * comes from, its ownership, and the job it is in (download, import or index) through its state.
 * Observers hear of every change; the book service stores each change.
 */
public class BookContext {
    public final String id;
    /** The key the book's views are filed under: its id. */
    public final String key;
    public String title;
    /** The book's file (the archive to import). */
    public String uri;
    public Ownership ownership;
    public BookState state;
    /** The file format the book is downloaded and imported in. */
    public DocFormat format = DocFormat.MBK;
    /** The store's licence for downloading the book, set before a download. */
    public Object license;
    /** The store's information on the volume, for the views that show it. */
    public Object volumeInfo;
    public Date lastUpdate;
    /**
     * Guarded by its own lock in add, remove and notify, and never iterated directly, only copied.
     */
    public final List<BookContextObserver> observers = new ArrayList<>();

    public BookContext(String id) {
        this.id = id;
        this.key = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Ownership getOwnership() {
        return ownership;
    }

    public void setOwnership(Ownership ownership) {
        this.ownership = ownership;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public BookState getState() {
        return state;
    }

    /** Puts the book in state, which reports to this context from now on. */
    public void setState(BookState state) {
        this.state = state;
        // A null state clears the job and still sends STATE_CHANGE, so observers also learn of a
        // release.
        if (state != null) {
            state.context = this;
        }
        notifyChanged(BookContextObserver.Change.STATE_CHANGE);
    }

    public DocFormat getFormat() {
        return format;
    }

    /** The format of the file the book comes from. */
    public DocFormat getSource() {
        return format;
    }

    /** The key of the book's download of a format in the download manager. */
    public String getDownloadKey(DocFormat format) {
        // For id 42 and a format whose extension is X, the key is 42.X.
        return id + "." + format.getExtension();
    }

    /** True when the search index holds text of the book. */
    public boolean hasIndex() {
        try {
            // Opens the index on disk afresh on every call and closes it in the finally block. Any
            // failure, including a missing index directory, reads as no index.
            DirectoryReader reader = DirectoryReader.open(FSDirectory.open(FileUtil.getFile("index")));
            try {
                // docFreq counts the indexed documents whose doc_id equals this id, so one such
                // document is enough.
                return reader.docFreq(new Term("doc_id", id)) > 0;
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void addObserver(BookContextObserver observer) {
        synchronized (observers) {
            // Adding the same observer twice is ignored, so it hears each change once.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(BookContextObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /** Tells every observer of the change; a null change tells them without one to store. */
    public void notifyChanged(BookContextObserver.Change change) {
        List<BookContextObserver> list;
        synchronized (observers) {
            // Observers run on a copy made under the lock, and the lock is not held while they
            // run. An observer can therefore add or remove observers inside its callback without
            // breaking the loop.
            list = new ArrayList<>(observers);
        }
        for (BookContextObserver observer : list) {
            observer.onContextChanged(this, change);
        }
    }

    public void notifyChange(BookContextObserver.Change change) {
        notifyChanged(change);
    }

    /**
     * Stores the book and sets its next job going: a book with no job, or whose last job is done
     * while its text is not in the search index, is given an index job; a job that has not run
     * yet is started. False when that fails.
     */
    public boolean save() {
        try {
            // With no state, or with a ready job whose text is missing from the index, a new
            // IndexState replaces the job and STATE_CHANGE goes out. Otherwise observers get
            // CONTENT_CHANGE only. In both cases the current job is started only if its status is
            // IDLE, so any other job is left as it is.
            if (state == null || (state.isReady() && !hasIndex())) {
                setState(new IndexState());
            } else {
                notifyChanged(BookContextObserver.Change.CONTENT_CHANGE);
            }
            if (state.getStatus() == BookState.Status.IDLE) {
                state.start();
            }
            return true;
        } catch (Exception e) {
            // Any exception, including one thrown while starting the job, is printed and returned
            // as false.
            e.printStackTrace();
            return false;
        }
    }

    /** Downloads the book's file of format; the download is then imported. */
    public void download(DocFormat format) {
        // format is recorded before the new state is set, so getFormat and getDownloadKey already
        // reflect it when observers hear STATE_CHANGE.
        this.format = format;
        setState(new DownloadState(format));
        state.start();
    }

    /** Imports the book again from its file of format. */
    public void importFrom(DocFormat format) {
        this.format = format;
        setState(new ImportState());
        state.start();
    }

    /** Cancels the book's index job and makes it idle, to be started again. */
    public void resetIndexState() {
        // Only an index job is reset. The state object is kept rather than replaced, so
        // STATE_CHANGE is sent here by hand instead of through setState.
        if (isInState(BookStateType.INDEX)) {
            state.reset();
            notifyChanged(BookContextObserver.Change.STATE_CHANGE);
        }
    }

    /** True when the book's job is of type, whatever its status. */
    public boolean isInState(BookStateType type) {
        return state != null && state.getType() == type;
    }

    /** True when the book's job is of type and still active. */
    public boolean hasState(BookStateType type) {
        return isInState(type) && state.isActive2();
    }

    public boolean hasFailed(BookStateType type) {
        return isInState(type) && state.getStatus() == BookState.Status.FAIL;
    }

    public boolean hasError() {
        return state != null && state.getStatus() == BookState.Status.FAIL;
    }

    public boolean hasErrorIn(BookStateType type) {
        return hasFailed(type);
    }

    /** True when the book's job ended without success, by an error or by being stopped. */
    public boolean isInvalid() {
        // An aborted status, or any error other than NO_ERROR, counts as invalid even when the
        // status is not FAIL.
        return state != null && (state.getStatus().isAborted() || state.getError() != ErrorType.NO_ERROR);
    }

    /** True while the book's job is queued, started or running. */
    public boolean isBusy() {
        return state != null && state.isActive2();
    }

    public boolean isWaiting() {
        return state != null && state.getStatus() == BookState.Status.PENDING;
    }

    public boolean isWaitingFor(BookStateType type) {
        return isInState(type) && isWaiting();
    }

    /** True when the book's job has completed. */
    public boolean isReady() {
        return state != null && state.isReady();
    }

    public boolean isDownloading() {
        return hasState(BookStateType.DOWNLOAD);
    }

    /** True while the downloaded book is being imported. */
    public boolean isProcessing() {
        return hasState(BookStateType.IMPORT);
    }

    /** True when the book is in the library. */
    public boolean isDownloaded() {
        // Asks the library data provider rather than the job state, so a book counts as downloaded
        // once its document exists there, whatever its job.
        return LibraryDataProvider.getInstance().documentExists(id);
    }

    /** True once the book has been released: it has no title and no job any more. */
    public boolean isClosed() {
        // Both title and state must be null; a book with a title but no job is not closed.
        return state == null && title == null;
    }

    public boolean isDetached() {
        return isClosed();
    }
}
