package unnamed;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Sends messages to a service through its binder.
 */
public final class gx {
    public final IBinder binder;

    public gx(IBinder binder) {
        this.binder = binder;
    }

    public void b(Message message) throws RemoteException {
        new Messenger(binder).send(message);
    }
}
