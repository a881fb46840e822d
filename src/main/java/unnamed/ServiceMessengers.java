/*
 * Pairs a platform Messenger with a MessengerCompat for one connection; the constructor stores
 * both as given, without checks.
 */
package unnamed;

import android.os.Messenger;

/**
 * The messengers of a connected service: the platform one, or else the compat one.
 */
public final class ServiceMessengers {
    public final Messenger messenger;
    public final MessengerCompat messengerCompat;

    public ServiceMessengers(Messenger messenger, MessengerCompat messengerCompat) {
        this.messenger = messenger;
        this.messengerCompat = messengerCompat;
    }
}
