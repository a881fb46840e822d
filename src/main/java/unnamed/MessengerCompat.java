/*
 * Wraps the binder in a new Messenger on each send; a RemoteException, such as when the service's
 * process has died, reaches the caller.
 */
package unnamed;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Sends messages to a service through its binder.
 */
public final class MessengerCompat {
    public final IBinder binder;

    public MessengerCompat(IBinder binder) {
        this.binder = binder;
    }

    public void send(Message message) throws RemoteException {
        new Messenger(binder).send(message);
    }
}
