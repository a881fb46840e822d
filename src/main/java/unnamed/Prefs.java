/*
 * Static holder for the app context and shared preferences; preferences must be assigned before
 * getFlag or removeKey is called, since both use it directly.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static SharedPreferences preferences;

    public static boolean getFlag(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void removeKey(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
