package org.valrito.noorreader;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.ServiceConnector;

/**
 * Robolectric binds no service: the app's ServiceConnector asks for its services and gets no
 * binder. This does what the system would: creates the service, binds it and hands its binder to
 * the app's connection.
 */
public final class BoundServices {
    private BoundServices() {
    }

    /** The app's service of this class, created and connected. */
    public static <T extends Service> T connect(Class<T> serviceClass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        ServiceConnection connection = ServiceConnector.getInstance().connections.get(serviceClass);
        connection.onServiceConnected(intent.getComponent(), service.onBind(intent));
        return service;
    }
}
