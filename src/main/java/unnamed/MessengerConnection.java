/*
 * Holds the state shared between the connection's callers and MessengerSendRunnable: the state
 * code, the service's messengers, the queue of unsent requests and the map of sent ones. The
 * methods here are synchronized on the connection, so state and the two collections change
 * together.
 */
package unnamed;

import android.content.Context;
import android.os.Messenger;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A messenger connection to a service; {@link MessengerSendRunnable} sends its queued requests.
 */
public final class MessengerConnection {
    /** 0 idle, 2 connected, 4 failed. */
    public int state;
    /** Receives the replies. */
    public final Messenger replyMessenger;
    /** The service's messengers while connected. */
    public ServiceMessengers messengers;
    /** Requests waiting to be sent. */
    public final Queue<MessengerRequest> waiting = new ArrayDeque<>();
    /** Sent requests waiting for a reply, by id. */
    public final SparseArray<MessengerRequest> sent = new SparseArray<>();
    public final Owner owner;

    public MessengerConnection(Owner owner, Messenger replyMessenger) {
        this.owner = owner;
        this.replyMessenger = replyMessenger;
    }

    /**
     * Called when no request waits to be sent: with none waiting for a reply either, the
     * connection goes idle and drops the service's messengers.
     */
    public synchronized void goIdleIfDone() {
        // Only a connected connection with nothing queued and nothing awaiting a reply goes idle.
        // In any other state this does nothing, so a failed connection stays failed.
        if (state == 2 && waiting.isEmpty() && sent.size() == 0) {
            state = 0;
            messengers = null;
        }
    }

    /**
     * Fails the connection: every waiting and sent request is dropped.
     */
    public synchronized void fail(int errorCode, String message) {
        // Priority 3 is Log.DEBUG, so the line appears only when debug logging is enabled for the
        // tag.
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            Log.d("MessengerIpcClient", "Disconnected: " + errorCode + " " + message);
        }
        state = 4;
        messengers = null;
        // Queued and sent requests are discarded here without any reply being delivered.
        waiting.clear();
        sent.clear();
    }

    /**
     * The context of the connection, and the executor that times out its requests.
     */
    public static final class Owner {
        public final Context context;
        public final ScheduledExecutorService executor;

        public Owner(Context context, ScheduledExecutorService executor) {
            this.context = context;
            this.executor = executor;
        }
    }
}
