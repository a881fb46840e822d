package unnamed;

import android.util.Log;

/**
 * Times out a sent request that got no reply: it is dropped, and the connection may go idle.
 */
public final class rx_2 implements Runnable {
    public final lx client;
    public final wx request;

    public rx_2(lx client, wx request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        synchronized (client) {
            if (client.e.get(request.a) == request) {
                Log.w("MessengerIpcClient", "Timing out request: " + request.a);
                client.e.remove(request.a);
                client.c();
            }
        }
    }
}
