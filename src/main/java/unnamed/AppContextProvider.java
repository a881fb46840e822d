/*
 * A lazy singleton, created under the class lock; later calls ignore their context argument and
 * return the first instance.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the application context, made once from the first context asked with.
 */
public final class AppContextProvider {
    public static AppContextProvider instance;

    public final Context context;

    public AppContextProvider(Context context) {
        this.context = context;
    }

    public static synchronized AppContextProvider getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            // Keeps the given context when getApplicationContext returns null.
            instance = new AppContextProvider(app != null ? app : context);
        }
        return instance;
    }
}
