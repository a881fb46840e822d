/*
 * Sends named Firebase Analytics events for list ordering and view changes, display settings,
 * errors, book downloads, navigation, opening and subscriptions. Each method packs its arguments
 * into a Bundle under fixed keys and logs it through one shared FirebaseAnalytics instance, while
 * the nested enums list values for error types, navigation origins and lists.
 */
package org.valrito.noorreader.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;

import unnamed.BookInfo;
import unnamed.ArchiveDocumentInfo;
import unnamed.MessageBuilder;

public class AnalyticsUtil {

    /**
     * Obtained once, when the class is loaded, from ReaderApp.appContext, so that context must
     * already be set before any method here first runs.
     */
    public static final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ReaderApp.appContext);
    /**
     * A second name for the same instance; both fields point to one object.
     */
    public static final FirebaseAnalytics firebaseAnalytics = analytics;

    public static void logChangeListOrder(String listName, String order) {
        Bundle params = new Bundle();
        params.putString("item_list_name", listName);
        params.putString("order", order);
        analytics.logEvent("change_list_view", params);
    }

    public static void logChangeListView(String listName, String viewType) {
        Bundle params = new Bundle();
        params.putString("item_list_name", listName);
        params.putString("view_type", viewType);
        analytics.logEvent("change_list_view", params);
    }

    public static void logChangeSettings(Configuration.DisplayMode displayMode) {
        Bundle params = new Bundle();
        // The enum constant is stored as a Serializable, not as its name string.
        params.putSerializable("display_mode", displayMode);
        analytics.logEvent("change_settings", params);
    }

    /**
     * Each argument goes under its own key; a null argument is stored as a null value.
     */
    public static void logError(String type, String source, String message) {
        Bundle params = new Bundle();
        params.putString("error_type", type);
        params.putString("source", source);
        params.putString("message", message);
        analytics.logEvent("error_log", params);
    }

    public static void logDownloadBook(String bookId, String bookName) {
        Bundle params = new Bundle();
        params.putString("item_id", bookId);
        params.putString("item_name", bookName);
        analytics.logEvent("download_book", params);
    }

    /**
     * Shared by logBookNavigation, which derives the id and name from a book.
     */
    public static void logNavigateBook(String bookId, String bookName, String origin) {
        Bundle params = new Bundle();
        params.putString("item_id", bookId);
        params.putString("item_name", bookName);
        params.putString("origin", origin);
        analytics.logEvent("navigate_book", params);
    }

    /**
     * The cast fails with ClassCastException unless the book is a ArchiveDocumentInfo.Item.
     */
    public static void logBookNavigation(BookInfo book, String navigationOrigin) {
        ArchiveDocumentInfo.Item item = (ArchiveDocumentInfo.Item) book;
        logNavigateBook(item.getId(),
                item.getTitle(TitleType.MAIN),
                navigationOrigin);
    }

    public static void logOpenBook(BookInfo book) {
        // The cast is the same as in logBookNavigation, so any other BookInfo throws
        // ClassCastException before anything is logged.
        ArchiveDocumentInfo.Item item = (ArchiveDocumentInfo.Item) book;
        String bookId = item.getId();
        String bookName = item.getTitle(TitleType.MAIN);

        // Carries the same item_id and item_name keys as the download and navigation events.
        Bundle params = new Bundle();
        params.putString("item_id", bookId);
        params.putString("item_name", bookName);
        analytics.logEvent("open_book", params);
    }

    public static void logSubscribe(String subscribeItemId) {
        Bundle params = MessageBuilder.createStringBundle("item_name", subscribeItemId);
        analytics.logEvent("subscribe", params);
    }

    public enum Error {
        BOOK_OPEN,
        BOOK_IMPORT,
        BOOK_INDEX,
        AUTHENTICATE
    }

    public enum TocNavigationOrigin {
        ROOT_BUTTON,
        PATH_BUTTON
    }

    public enum BookNavigationOrigin {
        TABLE_OF_CONTENT,
        PAGE_SEEK_BAR,
        PAGE_MARK_INDEX,
        ANNOTATION_INDEX
    }

    public enum ItemList {
        LIBRARY_BOOKS,
        LIBRARY_SUBJECTS,
        LIBRARY_OWNERS,
        STORE_BOOKS
    }
}
