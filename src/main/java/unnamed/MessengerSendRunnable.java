package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Sends queued requests for a client, holding the client lock only while dequeuing.
 */
public final class MessengerSendRunnable implements Runnable {
    public final lx client;

    @Override
    public final void run() {
        lx client = this.client;
        // Drains the queue while the client is in state 2; stops when it leaves that state or the
        // queue empties.
        while (true) {
            wx request;
            synchronized (client) {
                if (client.a != 2) {
                    return;
                }
                if (client.d.isEmpty()) {
                    client.c();
                    return;
                }
                request = client.d.poll();
                // The request is registered under its id before sending so a reply or timeout can
                // find it.
                client.e.put(request.a, request);
                // Each sent request times out after 30 seconds
                client.f.b.schedule(new rx_2(client, request), 30L, TimeUnit.SECONDS);
            }
            if (Log.isLoggable("MessengerIpcClient", 3)) {
                Log.d("MessengerIpcClient", "Sending " + request);
            }
            Context context = client.f.a;
            Messenger replyMessenger = client.b;
            Message message = Message.obtain();
            message.what = request.c;
            message.arg1 = request.a;
            message.replyTo = replyMessenger;
            Bundle bundle = new Bundle();
            bundle.putBoolean("oneWay", request.d());
            bundle.putString("pkg", context.getPackageName());
            bundle.putBundle("data", request.d);
            message.setData(bundle);
            try {
                ux connection = client.c;
                Messenger messenger = connection.a;
                if (messenger != null) {
                    messenger.send(message);
                    // The platform messenger is preferred; the compat one is used only when it is
                    // absent.
                    continue;
                }
                gx messengerCompat = connection.b;
                if (messengerCompat == null) {
                    throw new IllegalStateException("Both messengers are null");
                }
                messengerCompat.b(message);
            } catch (RemoteException e) {
                // A failed send moves the client to state 2's error path with the exception
                // message.
                client.a(2, e.getMessage());
            }
        }
    }

    public MessengerSendRunnable(lx client) {
        this.client = client;
    }
}
