/*
 * Synchronises the local series-owner tables with the store server. syncOwners sends the local
 * series ids and the last sync timestamp to the store's book API. When the answer has owners and
 * series, it clears both tables, batch-inserts the received rows, posts OWNERS_UPDATED on the
 * event bus and saves the server's sync time. recordSyncTime stores the current local time as the
 * sync timestamp instead and sends a change notification.
 */
package unnamed;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;

import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;
import org.valrito.util.DateTime;

public abstract class SeriesOwnerSync {

    public static boolean syncOwners() {
        LibraryDataProvider dataProvider = LibraryDataProvider.getInstance();
        List<String> ids = dataProvider.getSeriesIds(null);
        SeriesOwnerRequest request = new SeriesOwnerRequest();
        request.setSeriesIds(ids);

        // The timestamp is kept in preferences as Gson JSON. When it is absent, Timestamp(0L), the
        // epoch, is sent instead.
        String ownerTimestamp = Configuration.getInstance().preferences.getString(ConfigKey.SERIES_OWNER_TIMESTAMP.getKey(), null);
        Timestamp timestamp = ownerTimestamp == null
                ? new Timestamp(0L)
                : new Gson().fromJson(ownerTimestamp, Timestamp.class);
        request.setLastSyncTimestamp(timestamp);

        StoreService storeService = StoreService.getInstance();
        storeService.hasSession();
        StoreService.QueryParams queryParams = storeService.new QueryParams();
        queryParams.putVisitorId();
        queryParams.putClientCredentials();
        Timestamp lastSyncTimestamp = request.getLastSyncTimestamp();
        queryParams.params.put("Timestamp", lastSyncTimestamp);
        List<String> seriesIds = request.getSeriesIds();
        String joinedIds = storeService.joinIds(seriesIds);
        queryParams.params.put("BookIDList", joinedIds);
        ApiResponse syncData = storeService.executeResult(storeService.bookApi.fetchOwners(queryParams.params));
        // Returns true for any error-free response, even when the data is empty or the database
        // update fails. It returns false only for a null or error response.
        if (syncData != null && !syncData.hasError()) {
            OwnerSyncData data = (OwnerSyncData) syncData.getData();
            boolean sync = false;
            // The tables are changed only when both the owners list and the series list are
            // non-empty; otherwise the stored rows and the timestamp stay as they are.
            if (data != null && !CollectionUtils.isEmpty(data.getOwners()) && !CollectionUtils.isEmpty(data.getSeries())) {
                List<SeriesOwnerOM> owners = data.getOwners().stream().map(OwnerKeyMapper.INSTANCE).collect(Collectors.toList());
                List<SeriesOwner> series = data.getSeries().stream().map(SeriesKeyMapper.INSTANCE).collect(Collectors.toList());
                // Replace the stored owners and series with the received ones
                try {
                    // Any exception from here on leaves sync false. The timestamp is then not
                    // advanced, so the next call sends the old one again.
                    TableUtils.clearTable(dataProvider.database.getConnectionSource(), SeriesOwnerOM.class);
                    TableUtils.clearTable(dataProvider.database.getConnectionSource(), SeriesOwner.class);
                    Dao ownerDao = dataProvider.database.getDao(SeriesOwnerOM.class);
                    // callBatchTasks runs the task's inserts as one ORMLite batch, and the series
                    // table follows the same steps.
                    ownerDao.callBatchTasks(new OwnerBatchInsert(dataProvider, owners, ownerDao));
                    Dao seriesDao = dataProvider.database.getDao(SeriesOwner.class);
                    seriesDao.callBatchTasks(new SeriesBatchInsert(dataProvider, series, seriesDao));
                    EventBus.getDefault().post(LibraryDataProvider.LibraryEvent.OWNERS_UPDATED);
                    sync = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sync) {
                    // The server's sync time becomes the next request's timestamp; the local clock
                    // is not used here.
                    Configuration.getInstance().setSeriesOwnerTimestamp(data.getSyncTime());
                }
            }
            return true;
        }
        return false;
    }

    public static void recordSyncTime() {
        // The local clock is used here, unlike syncOwners, and the notification is sent with code
        // 32 and a null argument.
        long currentTime = DateTime.now().getTime();
        Timestamp timestamp = new Timestamp(currentTime);
        Configuration.getInstance().setSeriesOwnerTimestamp(timestamp);
        PreferenceMigrator.notifyChange(32, null);
    }

}
