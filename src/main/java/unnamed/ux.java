package unnamed;

import android.os.Messenger;

/**
 * The messengers of a connected service: the platform one, or else the compat one.
 */
public final class ux {
    public final Messenger a;
    public final gx b;

    public ux(Messenger messenger, gx messengerCompat) {
        this.a = messenger;
        this.b = messengerCompat;
    }
}
