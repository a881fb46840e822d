/*
 * Wraps a cursor as an Iterable, and the subclass's read turns each row into one item. Every call
 * to iterator rewinds the shared cursor, so two iterators used at once move the same position.
 * size counts the rows and close closes the cursor.
 */
package unnamed;

import android.database.Cursor;

import java.io.Closeable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The rows of a query read one by one as items; a null cursor is an empty list. Close it when done.
 */
public abstract class CursorList<T> implements Iterable<T>, Closeable {
    public final Cursor cursor;

    public CursorList(Cursor cursor) {
        this.cursor = cursor;
    }

    /** Builds the item of the row the cursor stands on. */
    public abstract T read(Cursor c);

    public int size() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public Iterator<T> iterator() {
        if (cursor != null) {
            // Position -1 is before the first row, so the first moveToNext lands on row 0.
            cursor.moveToPosition(-1);
        }
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                // E.g. with 3 rows, positions -1, 0 and 1 still have a next row, and at 2 the
                // iteration ends.
                return cursor != null && cursor.getPosition() < cursor.getCount() - 1;
            }

            @Override
            public T next() {
                // Throws both when no row is left and when moveToNext itself cannot move.
                if (!hasNext() || !cursor.moveToNext()) {
                    throw new NoSuchElementException();
                }
                return read(cursor);
            }
        };
    }

    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
