package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * A {@link Runnable} that notifies listener with a given response.
 */
public final class ResponseDispatcher implements Runnable {

    /**
     * Host object.
     */
    public final ResponseHost host;

    /**
     * Response.
     */
    public final Task response;

    public ResponseDispatcher(ResponseHost host, Task response) {
        this.host = host;
        this.response = response;
    }

    @Override
    public final void run() {
        // Holding host.lock means the listener cannot be swapped or cleared halfway through this
        // delivery.
        synchronized (host.lock) {
            if (host.listener != null)
                host.listener.onComplete(response);
        }
    }
}
