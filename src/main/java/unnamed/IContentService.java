/*
 * Binder-style service interface (it extends IInterface) for saving, finding, querying and
 * updating content and bookmark entries within a session. Most calls take a ClientCallback
 * identifying the caller, and connect, disconnect, cancel and registerCallback manage that
 * caller's link to the service.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface IContentService extends IInterface
{
    void saveEntry(ContentEntry entry, ClientCallback callback);

    List<BookmarkEntry> findItems(String session, String query, boolean updateMode, ClientCallback callback);

    void updateItem(BookmarkEntry item, ClientCallback callback);

    String getSessionId(ClientCallback clientCallback);

    List<BookmarkEntry> queryItems(String session, String category, String sort, boolean descending);

    void connect(ClientCallback clientCallback);

    void cancel(ClientCallback clientCallback);

    void registerCallback(ItemKey key, ClientCallback clientCallback);

    void notifyChange(long id, String action, String category, String information);

    byte[] readBytes(ItemKey key, String query);

    List<ContentEntry> queryEntries(String session, String category, String sort);

    void disconnect(ClientCallback callback);

    void registerTable(ClientCallback clientCallback);

    List<ContentEntry> searchItems(String session, String query, ClientCallback callback);

    void sendBundle(Bundle data, ClientCallback callback);
}
