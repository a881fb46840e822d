/*
 * The INDEX stage of a book's states. doStart registers taskListener under the book id in
 * IndexManager's listener map and queues the book at normal priority. The task's callbacks drive
 * the status, and every terminal callback unregisters the listener. reset unregisters it, cancels
 * the book's task and returns to IDLE.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.bookserivce.IndexManager;

/**
 * Adding a book's text to the search index: starting queues an index task for the book, and the
 * task's course sets the status (running, complete, stopped, failed).
 */
public class IndexState extends BookState {

    /**
     * Each state has exactly one listener instance; its identity is what the duplicate check and
     * removal rely on.
     */
    public final IndexTask.TaskListener taskListener = new IndexTask.TaskListener() {
        @Override
        public void onStart(String name, int total) {
            setStatus(Status.RUNNING);
        }

        @Override
        public void onProgress(String name, int progress, int total) {
        }

        @Override
        public void onCancel(String name) {
            // The listener is removed before the status changes, so a finished task makes no
            // further calls into this state.
            removeListener();
            setStatus(Status.STOP);
        }

        @Override
        public void onError(String name, Exception e) {
            removeListener();
            fail(ErrorType.fromException(e));
        }

        @Override
        public void onComplete(String name) {
            removeListener();
            setStatus(Status.COMPLETE);
        }
    };

    @Override
    public BookStateType getType() {
        return BookStateType.INDEX;
    }

    @Override
    public void doStart() {
        IndexManager manager = IndexManager.getInstance();
        // The map is shared with IndexManager. Holding its lock makes the get-or-create and the
        // add atomic for code that uses the same lock.
        synchronized (manager.listenersByName) {
            List<IndexTask.TaskListener> listeners = manager.listenersByName.get(context.getId());
            if (listeners == null) {
                listeners = new ArrayList<>();
                manager.listenersByName.put(context.getId(), listeners);
            }
            // Starting twice does not register the listener twice, so each callback runs once.
            if (!listeners.contains(taskListener)) {
                listeners.add(taskListener);
            }
        }
        // The book is queued only after the listener is registered, so the task's onStart cannot
        // be missed.
        manager.enqueue(context.getId(), IndexManager.Priority.NORMAL.ordinal());
    }

    /** Cancels a queued or running index task of the book and makes the state idle again. */
    @Override
    public void reset() {
        removeListener();
        // Without a context there is no book id, so there is nothing to cancel.
        if (context != null) {
            IndexManager.getInstance().cancel(context.getId());
        }
        error = ErrorType.NO_ERROR;
        // Unlike ImportState, reset here also clears a failed state.
        status = Status.IDLE;
    }

    @Override
    public boolean isReady() {
        return status == Status.COMPLETE;
    }

    public final void removeListener() {
        IndexManager.getInstance().removeListener(taskListener);
    }
}
