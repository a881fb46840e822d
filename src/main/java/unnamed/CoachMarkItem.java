/*
 * A hint identified by a preference key. Its text comes from a string resource, and its shown flag
 * is kept under that key in the coach_marks preferences, which are reached through the application
 * context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.valrito.noorreader.app.ReaderApp;

/**
 * One hint of the coach marks: its text, and whether it has been shown (kept across runs).
 */
public class CoachMarkItem {
    public final String key;
    public final int textRes;

    public CoachMarkItem(String key, int textRes) {
        this.key = key;
        this.textRes = textRes;
    }

    public static SharedPreferences getPreferences() {
        return ReaderApp.appContext.getSharedPreferences("coach_marks", Context.MODE_PRIVATE);
    }

    public CharSequence getText() {
        return ReaderApp.appContext.getText(textRes);
    }

    public boolean isShown() {
        // A hint that has never been marked reads as not shown.
        return getPreferences().getBoolean(key, false);
    }

    public void setShown(boolean shown) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // isShown sees the new value immediately.
        getPreferences().edit().putBoolean(key, shown).apply();
    }
}
