/*
 * A Callable that creates one row for each SeriesOwner in the list through the given DAO, then
 * returns null.
 */
package unnamed;

import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.concurrent.Callable;

import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * Writes the synced series-owner pairs in one batch.
 */
public class SeriesBatchInsert implements Callable<Void> {
    public final LibraryDataProvider dataProvider;
    public final List<SeriesOwner> series;
    public final Dao<SeriesOwner, Integer> dao;

    public SeriesBatchInsert(LibraryDataProvider dataProvider, List<SeriesOwner> series, Dao<SeriesOwner, Integer> dao) {
        this.dataProvider = dataProvider;
        this.series = series;
        this.dao = dao;
    }

    @Override
    public Void call() throws Exception {
        // Rows are inserted one by one in list order. If a create throws, the remaining rows are
        // not inserted and the exception passes out of call.
        for (SeriesOwner seriesOwner : series) {
            dao.create(seriesOwner);
        }
        return null;
    }
}
