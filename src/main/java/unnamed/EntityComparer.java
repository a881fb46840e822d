/*
 * Compares two rows by the identity of their DAOs' connection sources.
 */
package unnamed;

import com.j256.ormlite.misc.BaseDaoEnabled;

/**
 * Tells whether two database rows come from the same database.
 */
public class EntityComparer {
    public static boolean isSame(BaseDaoEnabled<?, ?> a, BaseDaoEnabled<?, ?> b) {
        // Rows without a DAO count as the same only when both lack one; a null argument throws.
        if (a.getDao() == null || b.getDao() == null) {
            return a.getDao() == b.getDao();
        }
        return a.getDao().getConnectionSource() == b.getDao().getConnectionSource();
    }
}
