/*
 * Call init once with a Context before any Firebase service is used.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the Firebase SDK, which the messaging and analytics services of the app need.
 */
public class SdkInitializer {

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
