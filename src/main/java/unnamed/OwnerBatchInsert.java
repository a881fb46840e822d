/*
 * Writes every given owner through the DAO inside call, so a caller can run the whole loop as one
 * Callable.
 */
package unnamed;

import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.concurrent.Callable;

import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * Writes the synced owners in one batch.
 */
public class OwnerBatchInsert implements Callable<Void> {
    public final LibraryDataProvider dataProvider;
    public final List<SeriesOwnerOM> owners;
    public final Dao<SeriesOwnerOM, String> dao;

    public OwnerBatchInsert(LibraryDataProvider dataProvider, List<SeriesOwnerOM> owners, Dao<SeriesOwnerOM, String> dao) {
        this.dataProvider = dataProvider;
        this.owners = owners;
        this.dao = dao;
    }

    @Override
    public Void call() throws Exception {
        for (SeriesOwnerOM owner : owners) {
            // createOrUpdate inserts an owner whose id is new and updates the row whose id exists,
            // so the same owner synced twice still leaves one row.
            dao.createOrUpdate(owner);
        }
        return null;
    }
}
