/*
 * Records the connection state at register. On each connectivity broadcast it checks the state
 * again and calls the listener only when the state has flipped, so repeated broadcasts for the
 * same state are dropped. connected is the last known state, shared between register and
 * onReceive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells its listener when the network connection comes back or goes away. The context that
 * registers it unregisters it with unregisterReceiver.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface Listener {
        void onConnected();

        void onDisconnected();
    }

    public final Listener listener;
    public boolean connected;

    public ConnectivityReceiver(Listener listener) {
        this.listener = listener;
    }

    /** Starts listening on context; only later changes of the connection are reported. */
    public void register(Context context) {
        // Taken before registering, so a broadcast that arrives right away and repeats the current
        // state is not reported as a change.
        connected = NetworkUtil.isConnected(context);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = NetworkUtil.isConnected(context);
        // Equal states return quietly, so the listener never hears the same state twice in a row.
        if (now != connected) {
            connected = now;
            if (now) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }
}
