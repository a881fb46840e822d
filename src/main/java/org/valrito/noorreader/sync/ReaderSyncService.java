package org.valrito.noorreader.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PreferenceMigrator;

/**
 * Define a Service that returns an {@link android.os.IBinder} for the
 * sync adapter class, allowing the sync adapter framework to call
 * onPerformSync().
 */
public class ReaderSyncService extends Service {

    /** Storage for an instance of the sync adapter */
    public static PreferenceMigrator syncAdapter = null;
    /** Object to use as a thread-safe lock */
    public static final Object sSyncAdapterLock = new Object();

    /**
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {
        /*
         * Create the sync adapter as a singleton.
         */
        synchronized (sSyncAdapterLock) {
            // The null check under the lock keeps one adapter per process even if the service is
            // created again, so every bind hands out the same binder.
            if (syncAdapter == null) {
                // The application context is used so the static adapter does not hold on to this
                // service after it is destroyed.
                syncAdapter = new PreferenceMigrator(getApplicationContext(), true);
            }
        }
    }
    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync().
         */
        return syncAdapter.getSyncAdapterBinder();
    }
}
