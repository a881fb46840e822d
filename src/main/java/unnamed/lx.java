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
public final class lx {
    /** 0 idle, 2 connected, 4 failed. */
    public int a;
    /** Receives the replies. */
    public final Messenger b;
    /** The service's messengers while connected. */
    public ux c;
    /** Requests waiting to be sent. */
    public final Queue<wx> d = new ArrayDeque<>();
    /** Sent requests waiting for a reply, by id. */
    public final SparseArray<wx> e = new SparseArray<>();
    public final Owner f;

    public lx(Owner owner, Messenger replyMessenger) {
        this.f = owner;
        this.b = replyMessenger;
    }

    /**
     * Called when no request waits to be sent: with none waiting for a reply either, the
     * connection goes idle and drops the service's messengers.
     */
    public synchronized void c() {
        if (a == 2 && d.isEmpty() && e.size() == 0) {
            a = 0;
            c = null;
        }
    }

    /**
     * Fails the connection: every waiting and sent request is dropped.
     */
    public synchronized void a(int errorCode, String message) {
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            Log.d("MessengerIpcClient", "Disconnected: " + errorCode + " " + message);
        }
        a = 4;
        c = null;
        d.clear();
        e.clear();
    }

    /**
     * The context of the connection, and the executor that times out its requests.
     */
    public static final class Owner {
        public final Context a;
        public final ScheduledExecutorService b;

        public Owner(Context context, ScheduledExecutorService executor) {
            this.a = context;
            this.b = executor;
        }
    }
}
