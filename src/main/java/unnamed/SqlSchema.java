/*
 * Answers column and index lookups with bound query parameters, so table, column and index names
 * are never spliced into the SQL.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Looks up the live schema of a SQLite database.
 */
public final class SqlSchema {

    private SqlSchema() {
    }

    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("SELECT 1 FROM pragma_table_info(?) WHERE name = ? COLLATE NOCASE", new String[]{table, column});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Gives the same answer as hasColumn.
     */
    public static boolean columnExists(SQLiteDatabase db, String table, String column) {
        return hasColumn(db, table, column);
    }

    public static boolean hasIndex(SQLiteDatabase db, String table, String index) {
        // Unlike hasColumn, the table and index names must match exactly in case.
        Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'index' AND tbl_name = ? AND name = ?", new String[]{table, index});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
