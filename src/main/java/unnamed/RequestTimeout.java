/*
 * Holds the client's monitor while it drops the request from client.sent if the request is still
 * pending, then calls goIdleIfDone.
 */
package unnamed;

import android.util.Log;

/**
 * Times out a sent request that got no reply: it is dropped, and the connection may go idle.
 */
public final class RequestTimeout implements Runnable {
    public final MessengerConnection client;
    public final MessengerRequest request;

    public RequestTimeout(MessengerConnection client, MessengerRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        synchronized (client) {
            // Comparing by identity makes this a no-op when the request was already answered and
            // removed, or when its id now holds another request.
            if (client.sent.get(request.id) == request) {
                Log.w("MessengerIpcClient", "Timing out request: " + request.id);
                client.sent.remove(request.id);
                client.goIdleIfDone();
            }
        }
    }
}
