/*
 * A process-wide registry of bound services. bind starts one binding per service class and records
 * its connection. On connection, the instance is stored and waiters are woken, and getService
 * returns it, waiting for it off the main thread. Both maps are guarded by the connector's
 * monitor.
 */
package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.valrito.noorreader.app.ReaderApp;

/**
 * Binds the app's in-process services from the application context and hands out their
 * instances once they are connected.
 */
public class ServiceConnector {
    public static final long WAIT_MILLIS = 10000;
    public static ServiceConnector instance;

    public final Map<Class<?>, Object> services = new HashMap<>();
    public final Map<Class<?>, ServiceConnection> connections = new HashMap<>();

    public static synchronized ServiceConnector getInstance() {
        if (instance == null) {
            instance = new ServiceConnector();
        }
        return instance;
    }

    /**
     * Binds serviceClass with the Context.BIND_* flags; its binder, of binderClass, hands over the
     * service instance when the connection is made.
     */
    public synchronized void bind(final Class<? extends Service> serviceClass,
                                  final Class<? extends BinderWrapper.Base> binderClass, int flags) {
        // A second bind of the same class is ignored, even with other flags or another binder
        // class.
        if (connections.containsKey(serviceClass)) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A binder of another class is ignored, leaving the service absent so getService
                // waits out its time and returns null.
                if (binderClass.isInstance(binder)) {
                    synchronized (ServiceConnector.this) {
                        services.put(serviceClass, binderClass.cast(binder).getService());
                        // Wakes callers blocked in getService; their wait releases the monitor, so
                        // this block can run meanwhile.
                        ServiceConnector.this.notifyAll();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (ServiceConnector.this) {
                    services.remove(serviceClass);
                }
            }
        };
        // Recorded before binding, so getService knows to wait for a service that is still
        // connecting.
        connections.put(serviceClass, connection);
        Context context = ReaderApp.appContext;
        context.bindService(new Intent(context, serviceClass), connection, flags);
    }

    /** Binds a service that must run while the app runs. */
    public void register(Class<? extends Service> serviceClass, Class<? extends BinderWrapper.Base> binderClass) {
        bind(serviceClass, binderClass, Context.BIND_AUTO_CREATE);
    }

    /**
     * The connected instance of serviceClass, or null while it is not connected. Off the main
     * thread, which receives the connection, a caller waits up to WAIT_MILLIS for a bound service.
     */
    public synchronized <T> T getService(Class<T> serviceClass, Class<? extends BinderWrapper.Base> binderClass) {
        // Waits in 100 ms steps only while the class is bound but not yet connected, and only off
        // the main thread. Waiting on the main thread would block the thread that delivers the
        // connection. waited grows by 100 per step however long the step lasted, so wakes for
        // other services shorten the total wait.
        for (int waited = 0; waited < WAIT_MILLIS && !services.containsKey(serviceClass)
                && connections.containsKey(serviceClass) && Looper.myLooper() != Looper.getMainLooper(); waited += 100) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Null when not connected. An instance that is not of serviceClass fails this cast.
        return serviceClass.cast(services.get(serviceClass));
    }
}
