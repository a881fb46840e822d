package unnamed;

import android.content.Intent;

/**
 * Carries one intent, which may be null, through a parcel.
 */
public final class IntentWrapper {
    public final Intent intent;

    public IntentWrapper(Intent intent) {
        this.intent = intent;
    }
}
