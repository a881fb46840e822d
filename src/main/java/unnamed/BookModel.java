/*
 * Keeps an append-only activity log in the "book_model" shared preferences as a single JSON array.
 * The singleton loads the array on first access. Each logActivity call adds an entry stamped with
 * the current time and writes the whole list back. clear empties both memory and storage.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.log.model.Activity;
import org.valrito.util.DateTime;

/**
 * The log of what was done with the books (added, removed, read), kept across runs.
 */
public class BookModel {

    /** One logged activity on a book. */
    public static class BookEntry {
        @SerializedName("BookID")
        public String bookId;
        @SerializedName("Activity")
        public Activity activity;
        @SerializedName("Ownership")
        public Ownership ownership;
        @SerializedName("Date")
        public Date date;

        public BookEntry(String bookId, Activity activity, Ownership ownership, Date date) {
            this.bookId = bookId;
            this.activity = activity;
            this.ownership = ownership;
            this.date = date;
        }
    }

    public static BookModel instance;

    public final Gson gson = new Gson();
    public List<BookEntry> entries = new ArrayList<>();

    public static synchronized BookModel getInstance() {
        if (instance == null) {
            instance = new BookModel();
            // Loaded once when the singleton is made; later callers share the same list.
            instance.refresh();
        }
        return instance;
    }

    public final SharedPreferences getPreferences() {
        return ReaderApp.appContext.getSharedPreferences("book_model", Context.MODE_PRIVATE);
    }

    /** Reloads the log from storage. */
    public synchronized void refresh() {
        // A missing key reads as "[]", which is an empty list; the TypeToken tells Gson the
        // element type.
        List<BookEntry> stored = gson.fromJson(getPreferences().getString("entries", "[]"),
                new TypeToken<List<BookEntry>>() {
                }.getType());
        // Gson can return null, so this fallback keeps the log from ever holding a null list.
        entries = stored != null ? stored : new ArrayList<BookEntry>();
    }

    public synchronized void clear() {
        entries.clear();
        // apply writes in the background; removing the key makes a later refresh start empty.
        getPreferences().edit().remove("entries").apply();
    }

    public void logActivity(Activity activity, String bookId) {
        logActivity(activity, bookId, null);
    }

    public synchronized void logActivity(Activity activity, String bookId, Ownership ownership) {
        entries.add(new BookEntry(bookId, activity, ownership, DateTime.now()));
        // The whole list is serialized on each call, so the cost grows with the length of the log.
        getPreferences().edit().putString("entries", gson.toJson(entries)).apply();
    }
}
