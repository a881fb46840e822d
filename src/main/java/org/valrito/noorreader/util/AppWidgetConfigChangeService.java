/*
 * Keeps home-screen widgets in step with device configuration changes while a client is bound.
 * Binding registers a receiver for configuration changes, each change re-sends the widget update
 * broadcast, and unbinding removes the receiver.
 */
package org.valrito.noorreader.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.valrito.noorreader.app.ReaderApp;

import unnamed.BinderWrapper;

public class AppWidgetConfigChangeService extends Service {

    public final IBinder binder = new ConfigBinder();
    public IntentFilter intentFilter;

    public AppWidgetConfigChangeService() {
        // Runs when the service object is created, so widgets refresh once even before any
        // configuration change arrives.
        ApplicationWidgetProvider.sendUpdateBroadcast(ReaderApp.appContext);
    }

    @Override
    public IBinder onBind(Intent intent) {

        intentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);

        registerReceiver(configReceiver, intentFilter);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Pairs with the registration in onBind; the receiver is registered only while a client is
        // bound.
        unregisterReceiver(configReceiver);
        return super.onUnbind(intent);
    }

    //binder that hands this service instance to bound clients
    public class ConfigBinder extends BinderWrapper.Base {
        @Override
        public Object getService() {
            // Bound clients get the service object itself.
            return AppWidgetConfigChangeService.this;
        }
    }

    public BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent0) {
            //sending broadcast with explicitly calling ApplicationWidgetProvider to be received by different widgets
            ApplicationWidgetProvider.sendUpdateBroadcast(context);
        }
    };
}
