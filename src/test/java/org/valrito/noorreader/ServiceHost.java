/*
 * A Robolectric shadow of the context implementation that replaces bindService. It tells the app's
 * service classes apart from other intents by loading the component's class by name.
 */
package org.valrito.noorreader;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The Android host's part in binding a service, which Robolectric leaves out (registered in
 * robolectric.properties): binding a service class of the app creates the service, as the system
 * does, and hands its binder to the connection on the main thread. Other bindings are Robolectric's.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceHost extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName component = intent.getComponent();
        Class<?> type;
        try {
            // An intent with no component, or naming a class that cannot be loaded, falls back to
            // Object and so goes to Robolectric's own bindService.
            type = component == null ? Object.class : Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            type = Object.class;
        }
        if (!Service.class.isAssignableFrom(type)) {
            return super.bindService(intent, connection, flags);
        }
        Class<? extends Service> serviceType = type.asSubclass(Service.class);
        // Posted rather than run at once, so onServiceConnected comes after bindService has
        // returned, as with a real binding; a new service is built for every bind.
        new Handler(Looper.getMainLooper()).post(() -> {
            Service service = Robolectric.buildService(serviceType, intent).create().get();
            connection.onServiceConnected(component, service.onBind(intent));
        });
        // Reports the binding as started before the connection has been called.
        return true;
    }
}
