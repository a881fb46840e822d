/*
 * Drains a MessengerConnection's waiting queue, sending each request as an IPC Message while the
 * connection stays in state 2. Under the connection's lock, each request is moved to the sent map
 * by id and given a 30-second timeout; the Message is built and sent outside the lock. The loop
 * ends when the state changes or the queue is empty, and in the second case goIdleIfDone is called
 * first.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public final class MessengerSendRunnable implements Runnable {
    public final MessengerConnection client;

    @Override
    public final void run() {
        MessengerConnection client = this.client;
        while (true) {
            MessengerRequest request;
            synchronized (client) {
                // The state is checked again before every request, so a connection that changes
                // state mid-drain stops sending.
                if (client.state != 2) {
                    return;
                }
                if (client.waiting.isEmpty()) {
                    client.goIdleIfDone();
                    return;
                }
                request = client.waiting.poll();
                // Registering the request by id before sending lets a reply or the scheduled
                // timeout find it.
                client.sent.put(request.id, request);
                // Each sent request times out after 30 seconds
                client.owner.executor.schedule(new RequestTimeout(client, request), 30L, TimeUnit.SECONDS);
            }
            if (Log.isLoggable("MessengerIpcClient", 3)) {
                Log.d("MessengerIpcClient", "Sending " + request);
            }
            Context context = client.owner.context;
            Messenger replyMessenger = client.replyMessenger;
            Message message = Message.obtain();
            message.what = request.what;
            // arg1 carries the request id so that replies arriving on replyTo can be matched to
            // the sent map.
            message.arg1 = request.id;
            message.replyTo = replyMessenger;
            Bundle bundle = new Bundle();
            bundle.putBoolean("oneWay", request.isOneWay());
            bundle.putString("pkg", context.getPackageName());
            bundle.putBundle("data", request.data);
            message.setData(bundle);
            try {
                ServiceMessengers connection = client.messengers;
                Messenger messenger = connection.messenger;
                // The plain Messenger is preferred; messengerCompat is used only when it is null.
                if (messenger != null) {
                    messenger.send(message);
                    continue;
                }
                MessengerCompat messengerCompat = connection.messengerCompat;
                if (messengerCompat == null) {
                    // This exception is not a RemoteException, so it escapes run() instead of
                    // going to client.fail.
                    throw new IllegalStateException("Both messengers are null");
                }
                messengerCompat.send(message);
            } catch (RemoteException e) {
                // After a send failure the loop goes on, and the next pass re-checks the state
                // before sending again.
                client.fail(2, e.getMessage());
            }
        }
    }

    public MessengerSendRunnable(MessengerConnection client) {
        this.client = client;
    }
}
