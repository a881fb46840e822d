/*
 * Binds the account authenticator by returning the binder of a new INoorAuthenticator.
 */
package org.valrito.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.INoorAuthenticator;

public class INoorAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new INoorAuthenticator(this).getIBinder();
    }
}
