/*
 * Filters the in-memory history list rather than a database. runQueryOnBackgroundThread builds a
 * fresh cursor of matching phrases for each constraint, newView and bindView show each row's text,
 * and convertToString gives the phrase that the search view takes when a row is chosen.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.List;

/**
 * Search view suggestions from the search history: the phrases that contain the typed text, newest
 * first, in a cursor with the columns "_id" and "text".
 */
public class SuggestionsAdapter extends CursorAdapter {

    public List<SearchHistoryItem> suggestions;

    public SuggestionsAdapter(Context context, List<SearchHistoryItem> suggestions) {
        // Starts with no cursor; rows appear once a filter query has run.
        super(context, null, 0);
        this.suggestions = suggestions;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A null constraint becomes "", which every phrase contains, so all of them are listed.
        String text = constraint == null ? "" : constraint.toString();
        // CursorAdapter needs a "_id" column; each row's index in suggestions fills it.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "text"});
        if (suggestions != null) {
            for (int i = 0; i < suggestions.size(); i++) {
                String phrase = suggestions.get(i).getPhrase();
                // The match is case-sensitive and keeps the order of the list.
                if (phrase.contains(text)) {
                    cursor.addRow(new Object[]{i, phrase});
                }
            }
        }
        return cursor;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("text"));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The root of simple_list_item_1 is a TextView, which bindView relies on when it casts.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(cursor.getColumnIndexOrThrow("text")));
    }
}
