/*
 * Opens a database file read-only and hands out ORMLite DAOs whose table names come from a
 * per-instance map instead of the entity's annotation. The constructor fills that map for
 * ContentItem2 and TocItem with the names passed in, so getDao on those classes reads the caller's
 * tables.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the content database of an author or bibliography page, whose item and table of contents
 * tables are named per language (ContentFa and TocFa, ...).
 */
public class DatabaseHelper {

    /** Gives the tables of the database their DAOs, under the names this database uses. */
    public static class OrmHelper {
        public final ConnectionSource connectionSource;
        public final Map<Class<?>, String> tableNames = new HashMap<>();

        public OrmHelper(ConnectionSource connectionSource) {
            this.connectionSource = connectionSource;
        }

        public <D extends Dao<T, ?>, T> D getDao(Class<T> type) throws java.sql.SQLException {
            DatabaseTableConfig<T> config = DatabaseTableConfig.fromClass(connectionSource, type);
            // Overrides the annotated table name; a class not put into tableNames maps to null
            // here.
            config.setTableName(tableNames.get(type));
            return DaoManager.createDao(connectionSource, config);
        }
    }

    public final OrmHelper ormHelper;

    public DatabaseHelper(Context context, String path, String contentTable, String tocTable) {
        // Opened read-only, so the DAOs from this helper can query the file but cannot write to
        // it.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        ormHelper = new OrmHelper(new AndroidConnectionSource(database));
        // Both entries must be in place before getDao is called for these classes, which the
        // constructor ensures.
        ormHelper.tableNames.put(ContentItem2.class, contentTable);
        ormHelper.tableNames.put(TocItem.class, tocTable);
    }
}
