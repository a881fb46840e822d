package org.valrito.noorreader.bookserivce;

import android.content.Context;

import java.util.Date;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.util.DateTime;

import unnamed.BookContext;
import unnamed.DownloadState;
import unnamed.ImportState;
import unnamed.IndexState;

/**
 * Base for the per-book job states (download, import, index). A state needs a context before
 * start() and reports every status change to it.
 */
public abstract class BookState {
    public enum Status {
        IDLE,
        PENDING,
        START,
        RUNNING,
        COMPLETE,
        STOP,
        FAIL;

        /**
         * Is current state failed or stopped
         */
        public boolean isAborted() {
            return this == FAIL || this == STOP;
        }

        /**
         * Is the state in an active phase (Pending, Start or Run)
         */
        public boolean isActive() {
            return this == START || this == RUNNING || this == PENDING;
        }

    }

    public BookContext context;
    public ErrorType error = ErrorType.NO_ERROR;
    public Status status = Status.IDLE;
    public boolean initial = true;

    public Date timestamp = DateTime.now();


    /**
     * Rebuilds a state from stored fields. A state type with no case here leaves bookState null,
     * so the assignments below throw NullPointerException.
     */
    public static BookState create(DocFormat docFormat, BookStateType state, Status status, ErrorType error, boolean initial, Date timestamp) {
        BookState bookState = null;
        switch (state) {
            case DOWNLOAD:
                bookState = new DownloadState(docFormat);
                break;
            case IMPORT:
                bookState = new ImportState();
                break;
            case INDEX:
                bookState = new IndexState();
                break;
        }
        bookState.status = status;
        bookState.error = error;
        bookState.initial = initial;
        bookState.timestamp = timestamp;
        return bookState;
    }


    public String getErrorMessage() {
        if (error == null)
            return "";
        //Try to get by type_error name
        Context context = ReaderApp.appContext;
        String error_titleName = error.name().toLowerCase();
        // Looks up a string resource named "<type>_<error>" first, e.g. "download_time_out", then
        // falls back to the bare error name, e.g. "time_out".
        int id = context.getResources().getIdentifier(getType().toString().toLowerCase() + "_" + error_titleName, "string", context.getPackageName());
        if (id == 0)
            id = context.getResources().getIdentifier(error_titleName, "string", context.getPackageName());
        if (id > 0)
            return context.getString(id);
        else {
            // Reached when neither resource exists; getMessage() returns an empty string for
            // errors it has no text for.
            return error.getMessage();
        }
    }

    public BookContext getBookContext() {
        return context;
    }

    public Status getStatus() {
        return status;
    }

    public ErrorType getError() {
        return error;
    }

    public boolean isInitial() {
        return initial;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Get the type of the state
     *
     * @return BookStateType type
     */
    public abstract BookStateType getType();

    public boolean isActive2() {
        return status.isActive();
    }

    public boolean isRunning() {
        return status == Status.RUNNING;
    }

    /**
     * Mark the state as fail and set error type
     *
     * @param error the error causes the state to fail
     */
    public void fail(ErrorType error) {
        // Only an active state can fail; calling this on an idle, finished or already aborted
        // state leaves both error and status unchanged.
        if (isActive2()) {
            this.error = error;
            setStatus(Status.FAIL);
        }
    }

    /**
     * Reset the state
     */
    public abstract void reset();

    /**
     * Is the job completed corectly
     *
     * @return true if the job is completed
     */
    public abstract boolean isReady();

    /**
     * Can the job be cancelled in its current state
     *
     * @return true if the job can be canceled
     */
    public boolean canCancel() {
        return true;
    }

    /**
     * Set the status of the state
     *
     * @param new_status target state status
     * @return false if neither the current nor the target status is active
     */
    public final boolean setStatus(Status new_status) {
        // Moving between two inactive statuses, e.g. COMPLETE to IDLE, is refused and nothing is
        // notified.
        if (!status.isActive() && !new_status.isActive())
            return false;
        boolean changed = status != new_status;
        status = new_status;

        // Index states never touch initial or timestamp. A download gets its timestamp when it
        // first becomes active, any other non-index type only when it first ends.
        if (getType() != BookStateType.INDEX) {
            switch (status) {
                case PENDING:
                case START:
                case RUNNING:
                    if (getType() == BookStateType.DOWNLOAD && initial) {
                        initial = false;
                        timestamp = DateTime.now();
                    }
                    break;
                case COMPLETE:
                case STOP:
                case FAIL: {
                    if (initial) {
                        initial = false;
                        timestamp = DateTime.now();
                    }
                }
                break;

            }
        }
        // The context is notified even when the status did not change, with a null change in that
        // case.
        context.notifyChange(changed ? BookContextObserver.Change.STATE_CHANGE : null);
        return true;
    }


    /**
     * Start state; check context and state status start it once
     */
    public final void start() {
        checkContext();
        // A state that is already pending, started or running is not started again.
        if (isActive2())
            return;
        setStatus(Status.PENDING);
        doStart();
    }

    /**
     * Run the state job
     */
    public abstract void doStart();

    /**
     * Check if context set on the state, raise IllegalStateException otherwise
     */
    public void checkContext() {
        if (context == null)
            throw new IllegalStateException("The state has no context");
    }


}
