/*
 * Keeps a per-book state table in an SQLite file, plus a cache of live BookContext objects, and
 * reacts when those contexts change. getBookContext and the BookList queries turn rows into
 * contexts through readBook, which caches each context and attaches the shared observer. The
 * observer writes every change back through save and posts user notifications for download, import
 * and index outcomes. ensureDatabase opens the database lazily and starts an IndexingThread that
 * resumes unfinished indexing. closeDatabase cancels that thread and empties the cache, so the
 * next access reloads everything from disk.
 */
package org.valrito.noorreader.bookserivce;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.valrito.noorreader.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.app.AppNotification;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.NotificationActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.log.model.Activity;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.greenrobot.eventbus.EventBus;

import unnamed.BinderWrapper;
import unnamed.BookContext;
import unnamed.BookData;
import unnamed.BookIdUtils;
import unnamed.LibraryDocument;
import unnamed.BookModel;
import unnamed.CryptoUtil;
import unnamed.CursorList;
import unnamed.DownloadManager;
import unnamed.DownloadProgress;
import unnamed.DownloadState;
import unnamed.FileUtil;
import unnamed.ImportState;
import unnamed.IndexState;
import unnamed.MessageBuilder;
import unnamed.NotificationCenter;
import unnamed.ProgressSnapshot;
import unnamed.SettingsMigrator;
import unnamed.SqlSchema;

public class BookService extends Service {
    /**
     * Columns are declared in the same order as TableColumn, because readBook reads a SELECT *
     * cursor by enum ordinal (ID is 0, OWNERSHIP is 10). ID is the primary key, so each book has
     * at most one row and save's replace overwrites it.
     */
    public static String CREATE_TABLE_SQL = MessageBuilder
            .newBuilderOf("CREATE TABLE IF NOT EXISTS BookState(")
            .append(TableColumn.ID).append(" TEXT NOT NULL, ").append(TableColumn.TITLE).append(" TEXT NOT NULL, ")
            .append(TableColumn.URI).append(" TEXT, ").append(TableColumn.STATE).append(" INTEGER, ")
            .append(TableColumn.STATUS).append(" INTEGER, ").append(TableColumn.ERROR_TYPE).append(" INTEGER, ")
            .append(TableColumn.APPROVED).append(" INTEGER, ").append(TableColumn.UNAPPROVED_TIME).append(" LONG, ")
            .append(TableColumn.FLAGS).append("  INTEGER DEFAULT 0, ")
            .append(TableColumn.DOC_FORMAT).append(" INTEGER DEFAULT 0, ")
            .append(TableColumn.OWNERSHIP).append("  BLOB, ")
            .append("PRIMARY KEY (").append(TableColumn.ID).append(" ASC))").toString();

    /**
     * Created once in the constructor; in-process clients cast it to reach this service instance
     * through getService.
     */
    public final IBinder binder;
    /**
     * Holds one live BookContext per book id, so every caller shares the same object and its
     * observer. It is filled by readBook and getBookContext and emptied by closeDatabase.
     */
    public final HashMap<String, BookContext> bookCache = new HashMap<>();

    /**
     * Replaced by ensureDatabase whenever the previous helper reports closed.
     */
    public DatabaseHelper dbHelper;
    /**
     * Started by ensureDatabase when none is running, and detached by closeDatabase after its
     * cancel flag is set.
     */
    public IndexingThread indexThread;

    public BookService() {
        binder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bind listeners hear of the bind before the binder is handed back.
        EventBus.getDefault().post(BookServiceEvent.BIND);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs the one-time library import during service creation, which also opens the database
        // as a side effect of getBookContext.
        loadLibraryBooks();
    }

    public synchronized void deleteAllBooks() {
        // ensureDatabase may start a fresh IndexingThread here; closeDatabase below cancels it
        // straight away.
        if (ensureDatabase()) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("BookState", null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Closing afterwards also empties bookCache, so contexts for the deleted rows are not
        // served from memory.
        closeDatabase();
    }

    public synchronized void closeDatabase() {
        // The cache is cleared even when no helper is open.
        if (isDatabaseOpen()) {
            if (indexThread != null) {
                // Only the flag is set; the thread stops at its next per-book check instead of
                // being interrupted.
                indexThread.cancelRequested = true;
                indexThread = null;
            }
            dbHelper.close();
        }
        bookCache.clear();
    }

    public void deleteBook(String bookId, boolean includeFiles, boolean release) {
        // Goes through the app-wide service accessor rather than this instance, and may create and
        // cache an empty context if the id has no row.
        BookContext bookContext = ReaderApp.getBookService().getBookContext(bookId);
        final BookState state = bookContext != null ? bookContext.getState() : null;
        if (state != null) {
            state.reset();
        }
        if (includeFiles) {
            IndexManager indexManager = IndexManager.getInstance();
            // Cancelling the indexing job and removing the search document run under the
            // IndexManager lock, so a running job cannot add the document back in between.
            synchronized (indexManager) {
                indexManager.cancel(bookId);
                Indexer.getInstance().removeDocument(bookId);
            }
            LibraryDataProvider.getInstance().removeDocument(bookId);
        }
        // When release is set, the context is emptied and notified. The observer then saves it
        // with a null state, and save deletes the row. The import-failure path passes false, so
        // its context and row remain.
        if (bookContext != null && release) {
            bookContext.setTitle(null);
            bookContext.setUri(null);
            // Assigned directly instead of through setState, so only the single CONTENT_CHANGE
            // notification below is sent.
            bookContext.state = null;
            bookContext.setLastUpdate(null);
            bookContext.notifyChanged(BookContextObserver.Change.CONTENT_CHANGE);
        }
    }

    public synchronized BookContext getBookContext(String id) {
        // Looks in the cache first, then queries the row by ID. readBook caches what it returns.
        // If there is no row, or readBook fails and gives null, a blank context is cached and
        // observed instead. The result is null only when the id is not cached and the database
        // cannot be opened.
        BookContext bookContext = bookCache.get(id);
        if (bookContext == null && ensureDatabase()) {
            Cursor c = dbHelper.getWritableDatabase().query(
                    "BookState", null, TableColumn.ID.name() + "=?",
                    new String[]{id}, null, null, null, null);
            if (c != null) {
                // ID is the primary key, so at most one row can match.
                if (c.moveToNext())
                    bookContext = readBook(c);
                c.close();
            }
            if (bookContext == null) {
                bookContext = new BookContext(id);
                bookCache.put(id, bookContext);
                bookContext.addObserver(observer);
            }
        }
        return bookContext;
    }

    /**
     * Returns books whose state type is INDEX and whose status is STOP or FAIL, matched by the
     * ordinals save writes. The list wraps an open cursor, or an empty one when the database is
     * unavailable.
     */
    public BookList getIndexPendingBooks() {
        if (ensureDatabase()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor c = db.query(
                    "BookState", null, TableColumn.STATE.name() + "=? AND (" +
                            TableColumn.STATUS.name() + "=? OR " + TableColumn.STATUS.name() + "=? )",
                    new String[]{"" + BookStateType.INDEX.ordinal(), "" + BookState.Status.STOP.ordinal(), ""
                            + BookState.Status.FAIL.ordinal()}, null, null, null, null);
            return new BookList(c);
        } else {
            return new BookList(null);
        }
    }

    /**
     * APPROVED holds the isInitial flag written by save. Rows with 0 come newest first by
     * UNAPPROVED_TIME milliseconds.
     */
    public BookList getUnapprovedBooks() {
        if (ensureDatabase()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor c = db.rawQuery(MessageBuilder
                    .newBuilderOf("SELECT * FROM BookState WHERE ")
                    .append(TableColumn.APPROVED).append("=0 ORDER BY ")
                    .append(TableColumn.UNAPPROVED_TIME.name()).append(" DESC").toString(), null);
            return new BookList(c);
        } else {
            return new BookList(null);
        }
    }

    public final synchronized boolean isDatabaseOpen() {
        // The helper sets isOpen to false in its own close, so a closed helper counts as unopened
        // and the next ensureDatabase builds a new one.
        return dbHelper != null && dbHelper.isOpen;
    }

    /**
     * Building a helper does not touch the file, because SQLiteOpenHelper opens lazily on the
     * first get...Database call. Its isOpen starts true, so this returns true right after creating
     * it.
     */
    public synchronized boolean ensureDatabase() {
        if (!isDatabaseOpen()) {
            // Example: a data directory /x gives /x/BookState.db.
            String dbFilePath = FileUtil.getDataDirectory() + File.separator + "BookState.db";
            dbHelper = new DatabaseHelper(getBaseContext(), dbFilePath);
            if (indexThread == null) {
                indexThread = new IndexingThread();
                indexThread.start();
            }
        }
        return isDatabaseOpen();
    }

    /**
     * Besides the standard helper behaviour, it tracks its own isOpen flag so the service can tell
     * that a closed helper needs replacing.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version on the
         * next open.
         */
        private static final int DATABASE_VERSION = 6;
        public boolean isOpen = true;

        public DatabaseHelper(Context context, String dbFilePath) {
            super(context, dbFilePath, null, DATABASE_VERSION);
        }

        @Override
        public synchronized void close() {
            super.close();
            isOpen = false;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TABLE_SQL);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // CREATE TABLE IF NOT EXISTS leaves an existing table alone. Each ALTER is guarded
                // by a column check, so rerunning a step is harmless. Example: upgrading from 4
                // adds DOC_FORMAT and then OWNERSHIP, in that order, which keeps the column order
                // in line with TableColumn.
                onCreate(db);
                if (oldVersion < 5) {
                    if (!SqlSchema.columnExists(db, "BookState", TableColumn.DOC_FORMAT.name()))
                        db.execSQL("ALTER TABLE BookState ADD COLUMN " + TableColumn.DOC_FORMAT.name() + " INTEGER DEFAULT 0;");
                }
                if (oldVersion < 6) {
                    if (!SqlSchema.columnExists(db, "BookState", TableColumn.OWNERSHIP.name()))
                        db.execSQL("ALTER TABLE BookState ADD COLUMN " + TableColumn.OWNERSHIP.name() + " BLOB;");
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Maps one cursor row to a new context, registers it in bookCache and attaches the observer,
     * replacing any cached entry for the same id. State, status, error and format are stored as
     * enum ordinals, so reordering those enums would change what old rows mean. Any failure, such
     * as an out-of-range ordinal or an ownership blob that will not decode, yields null.
     */
    public final synchronized BookContext readBook(Cursor c) {
        if (c != null)
            try {
                String id = c.getString(TableColumn.ID.ordinal());
                String title = c.getString(TableColumn.TITLE.ordinal());
                String uri = c.getString(TableColumn.URI.ordinal());
                BookStateType t = BookStateType.values()[c.getInt(TableColumn.STATE.ordinal())];
                BookState.Status s = BookState.Status.values()[c.getInt(TableColumn.STATUS.ordinal())];
                ErrorType e = ErrorType.values()[c.getInt(TableColumn.ERROR_TYPE.ordinal())];
                boolean approved = (c.getInt(TableColumn.APPROVED.ordinal()) != 0);
                // The stored milliseconds become the state timestamp; save writes them back from
                // getTimestamp.
                Date timeStamp = new Date(c.getLong(TableColumn.UNAPPROVED_TIME.ordinal()));
                DocFormat format = DocFormat.values()[c.getInt(TableColumn.DOC_FORMAT.ordinal())];
                BookState bs = BookState.create(format, t, s, e, approved, timeStamp);
                // The series id is handed to both decode here and encode in save, so a blob is
                // read with the same series id it was written with.
                String seriesId = BookIdUtils.getSeriesId(id);
                Ownership ownership = CryptoUtil.getInstance().decode(c.getBlob(TableColumn.OWNERSHIP.ordinal()),
                        Ownership.class, seriesId, true);

                BookContext context = new BookContext(id);
                context.setTitle(title);
                context.setUri(uri);
                context.setOwnership(ownership);
                context.setState(bs);
                bookCache.put(id, context);
                context.addObserver(observer);
                return context;
            } catch (Exception ex) {
                return null;
            }
        return null;
    }

    public void loadLibraryBooks() {
        SharedPreferences preferences = Configuration.getInstance().getPreferences();
        // The preference flag makes this run once: after the first pass, every library document
        // already has a BookState row.
        if (!preferences.getBoolean(ConfigKey.SEARCH_INDEX_HANDLED.getKey(), false)) {
            for (LibraryDocument volume : LibraryDataProvider.getInstance().getAllDocuments()) {
                // May create a blank cached context for a document that has no row yet; setting
                // the title and saving then gives it one.
                BookContext bookContext = getBookContext(volume.getId());
                bookContext.setTitle(volume.getTitle());
                bookContext.save();
            }
            // Set only after the loop completes, so an exception inside the loop leaves the flag
            // unset and the import runs again next time.
            Configuration.getInstance().putPreferenceByKey(ConfigKey.SEARCH_INDEX_HANDLED, Boolean.TRUE);
        }
    }

    public class LocalBinder extends BinderWrapper.Base {
        @Override
        public Object getService() {
            return BookService.this;
        }
    }

    /**
     * Reads rows lazily from its cursor through read.
     */
    public class BookList extends CursorList<BookContext> {
        public BookList(Cursor c) {
            super(c);
        }

        /** A book that the service holds already is its live context, not a second copy. */
        @Override
        public BookContext read(Cursor c) {
            // Locks the service, the same lock the synchronized cache and database methods use, so
            // the cache lookup and readBook's insert happen as one step.
            synchronized (BookService.this) {
                BookContext held = bookCache.get(c.getString(TableColumn.ID.ordinal()));
                return held != null ? held : readBook(c);
            }
        }
    }

    /**
     * Runs once per database opening and resumes indexing for books left unfinished in a previous
     * run.
     */
    public class IndexingThread extends Thread {

        /**
         * Polled once per book in run's loop; closeDatabase sets it.
         */
        public boolean cancelRequested = false;

        @Override
        public void run() {
            BookList rsIndex;
            // ensureDatabase is synchronized on the service, so this thread waits while the
            // opening thread still holds the lock.
            if (ensureDatabase()) {
                // Selects every row, newest UNAPPROVED_TIME first, so recently added books are
                // looked at before older ones.
                String sql = MessageBuilder.newBuilderOf("SELECT * FROM BookState WHERE ")
                        .append(TableColumn.ID).append(" IS NOT NULL ORDER BY ")
                        .append(TableColumn.UNAPPROVED_TIME.name()).append(" DESC").toString();
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor c = db.rawQuery(sql, null);
                rsIndex = new BookList(c);
            } else {
                rsIndex = new BookList(null);
            }
            if (rsIndex.size() > 0) {
                // The search index is optimized once before any book is restarted, and only when
                // there are rows.
                Indexer.getInstance().optimize();
                for (BookContext context : rsIndex) {
                    if (cancelRequested) {
                        break;
                    }

                    if (context != null) {
                        BookState state = context.getState();
                        // Only books whose current state is an IndexState are considered.
                        // checkContext runs before isActive2 and isReady are read.
                        if (state != null && state instanceof IndexState) {
                            state.checkContext();
                            if (state.isActive2() && !state.isReady())
                                if (state.getType() == BookStateType.INDEX &&
                                        state.getBookContext().getFormat() != DocFormat.MBK &&
                                        state.getBookContext().hasIndex()) {
                                    ImportState iState = new ImportState();
                                    iState.initial = state.initial;
                                    iState.timestamp = state.timestamp;
                                    iState.status = BookState.Status.COMPLETE;
                                    state.getBookContext().setState(iState);
                                } else {
                                    // Any other unfinished book is reset, marked PENDING and
                                    // started again.
                                    state.reset();
                                    state.setStatus(BookState.Status.PENDING);
                                    state.doStart();
                                }
                        }
                    }
                }
                try {
                    // Runs only inside the non-empty branch; close failures are printed and
                    // ignored.
                    rsIndex.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every cached context gets this observer. It persists the change first, then reacts to the
     * new status with notifications, analytics and follow-up deletions.
     */
    public BookContextObserver observer = new BookContextObserver() {
        @Override
        public void onContextChanged(BookContext context, Change changeType) {
            // write change to database; a null state removes the book from database.
            if (changeType != null) {
                BookService.this.save(context);
            }

            final BookState state = context.getState();
            // A null state means save just deleted the row, so there is nothing left to report.
            if (state == null || state.getType() == null)
                return;
            // APPROVE_CHANGE notifications skip the progress refresh and the messages below.
            if (changeType != Change.APPROVE_CHANGE) {
                if (state.getType() == BookStateType.DOWNLOAD && !context.hasState(BookStateType.DOWNLOAD)
                        || context.isInvalid()) {
                    // Refreshes the shared progress notification when a download state is reported
                    // that the context no longer lists, or when the context is invalid.
                    updateNotification(DownloadManager.getInstance().getProgress(), context.getTitle());
                }
            }
            String bookName = context.getTitle();
            switch (state.getStatus()) {
                case PENDING:
                    if (state.getType() == BookStateType.DOWNLOAD) {
                        if (changeType == Change.STATE_CHANGE)
                            NotificationCenter.getInstance().notify(context.getId().hashCode(),
                                    getBaseContext().getString(R.string.add_to_download_queue_success_message),
                                    AppNotification.AppNotificationType.ADD_TO_DOWNLOAD_QUEUE);
                    }
                    break;
                case COMPLETE:
                    if (state.getType() == BookStateType.DOWNLOAD) {
                        DownloadProgress progress = DownloadManager.getInstance().getProgress();
                        // Forces the shared progress to full, so updateNotification takes its 100
                        // percent branch and shows the completion text.
                        progress.setCurrent(progress.getTotal());
                        updateNotification(progress, context.getTitle());
                        if (changeType != Change.APPROVE_CHANGE) {
                            String itemId = context.getId();
                            String itemName = context.getTitle();
                            AnalyticsUtil.logDownloadBook(itemId, itemName);
                        }
                    } else if (state.getType() == BookStateType.IMPORT)
                        if (changeType != Change.APPROVE_CHANGE) {
                            // A completed import publishes its series to library listeners with
                            // the book's ownership, logs an ADD activity and notifies the user.
                            String id = BookIdUtils.getSeriesId(context.getId());
                            BookData series = LibraryDataProvider.getInstance().getSeries(id);
                            series.setOwnership(context.getOwnership());
                            EventBus.getDefault().post(new LibraryDataProvider.SeriesChangeEvent(series, EventChange.ADD));
                            BookModel.getInstance().logActivity(Activity.ADD, context.getId(), context.getOwnership());

                            AppNotification.AppNotificationType type;
                            int text;
                            text = R.string.import_complete_message;
                            type = AppNotification.AppNotificationType.IMPORT_COMPLETE;
                            NotificationCenter.getInstance().notify(context.getId().hashCode(),
                                    getBaseContext().getString(text),
                                    type);
                            SettingsMigrator.applyOwnership(Ownership.UNKNOWN);

                        }
                    break;
                case FAIL:
                    if (state.getType() == BookStateType.DOWNLOAD) {
                        if (changeType != Change.APPROVE_CHANGE) {
                            NotificationCenter.getInstance().notify(context.getId().hashCode(),
                                    getBaseContext().getString(R.string.download_error_message),
                                    AppNotification.AppNotificationType.DOWNLOAD_ERROR);
                        }
                    } else if (state.getType() == BookStateType.IMPORT) {
                        if (changeType != Change.APPROVE_CHANGE) {
                            NotificationCenter.getInstance().notify(context.getId().hashCode(),
                                    getBaseContext().getString(R.string.import_error_message),
                                    AppNotification.AppNotificationType.IMPORT_ERROR);
                            AnalyticsUtil.logError(AnalyticsUtil.Error.BOOK_IMPORT.name(), bookName, state.getError().getMessage());
                        }
                        // A failed import removes the book's index and library entry but keeps the
                        // context, since release is false.
                        deleteBook(context.getId(), true, false);
                    } else if (state.getType() == BookStateType.INDEX) {
                        if (changeType != Change.APPROVE_CHANGE) {
                            AnalyticsUtil.logError(AnalyticsUtil.Error.BOOK_INDEX.name(), bookName, state.getError().getMessage());
                        }
                    }
                    break;
                case STOP:
                    try {
                        // 551 is the fixed id of the shared download progress notification, so
                        // stopping clears it.
                        notificationManager.cancel(551);
                    } catch (Exception e) {
                        // the notification manager may not be created yet
                    }
                    break;
            }
        }
    };

    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public final ProgressSnapshot progress = new ProgressSnapshot();

    /**
     * Keeps one shared progress notification under id 551. The builder, manager and channel are
     * created lazily on the first call with a non-zero total. Reposting happens only when the
     * paused flag or percent differs from the last posted snapshot in progress. The caller must
     * pass a ProgressSnapshot, because the value is cast to one.
     */
    public void updateNotification(DownloadProgress progressActual, String bookName) {
        // A zero total means there is no known download size, so nothing is shown.
        if (progressActual.getTotal() != 0) {
            // The app name string serves as both the channel id and the channel name.
            final String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
            if (notificationBuilder == null) {
                notificationManager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent(BookService.this, NotificationActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                notificationBuilder = new NotificationCompat.Builder(getBaseContext());
                notificationBuilder.setSmallIcon(R.drawable.ic_icon_24dp);
                notificationBuilder.setProgress(100, 0, false);
                notificationBuilder.setContentIntent(PendingIntent.getActivity(BookService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                notificationBuilder.build().flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                // Notification channels exist from Android O on; creating the same channel id
                // again is allowed by the platform.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, importance);
                    notificationChannel.setDescription("");
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            ProgressSnapshot actualSnapshot = (ProgressSnapshot) progressActual;
            // Example: with a last snapshot of 40 percent and not paused, a new 40 percent
            // unpaused update is skipped, while 41 percent or a pause toggle reposts.
            if (!(progress.paused == actualSnapshot.paused) ||
                    progress.getPercent() != progressActual.getPercent()) {
                String contentText;
                String contentTitle;
                if (progressActual.getPercent() == 100) {

                    Intent notificationIntent = new Intent(BookService.this, NotificationActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    notificationBuilder.setContentTitle(getBaseContext().getString(R.string.download_complete_message));
                    notificationBuilder.setContentText(bookName);
                    notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(bookName);
                    notificationBuilder.setStyle(bigTextStyle);
                    // A zero maximum removes the progress bar from the finished notification.
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setContentIntent(PendingIntent.getActivity(BookService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                } else {
                    int queueSize = DownloadManager.getInstance().getQueue().size();
                    // Example: with 3 queued items at 40 percent, the text gets " 40%" appended
                    // and the title is the queue message formatted with "2". With a single item,
                    // the title is just "40%".
                    if (queueSize == 1) {
                        contentText = getBaseContext().getString(R.string.download_process_message, bookName);
                    } else {
                        contentText = getBaseContext().getString(R.string.download_process_message, bookName) + " " + progressActual.getPercent() + "%";
                    }
                    if (queueSize == 1)
                        contentTitle = progressActual.getPercent() + "%";
                    else
                        contentTitle = getBaseContext().getString(R.string.download_queue_progress_message, String.valueOf(queueSize - 1));

                    notificationBuilder.setContentTitle(contentTitle);
                    notificationBuilder.setContentText(contentText);
                    notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(contentText);
                    notificationBuilder.setStyle(bigTextStyle);
                    notificationBuilder.setProgress(progressActual.getTotal(), progressActual.getCurrent(), false);
                }
                Notification n = notificationBuilder.build();
                // The posted notification can be swiped away, clears when tapped and alerts only
                // the first time, so progress updates stay silent.
                n.flags &= ~Notification.FLAG_NO_CLEAR;
                n.flags |= Notification.FLAG_AUTO_CANCEL;
                n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                notificationManager.notify(551, n);
                // Records what was just posted, so the comparison above suppresses identical
                // updates.
                progress.setTotal(progressActual.getTotal());
                progress.setCurrent(progressActual.getCurrent());
                progress.setPaused(actualSnapshot.isPaused());
                if (progressActual.getPercent() == 100 || !actualSnapshot.isPaused()) {
                    n.tickerText = getBaseContext().getString(R.string.download_paused_message);
                    notificationManager.notify(551, n);
                }
            }
        }
        String.valueOf(progressActual.getPercent());
    }

    /**
     * Writes the context as one row, or deletes its row when it has no state. Enum fields are
     * stored as ordinals, in the form readBook decodes. Ownership is encoded with the series id,
     * matching the decode call in readBook.
     */
    private synchronized void save(BookContext bookContext) {
        if (bookContext != null && ensureDatabase()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TableColumn.ID.name(), bookContext.getId());
            values.put(TableColumn.TITLE.name(), bookContext.getTitle());
            values.put(TableColumn.URI.name(), bookContext.getUri());

            Ownership ownerShip = bookContext.getOwnership();
            String seriesId = BookIdUtils.getSeriesId(bookContext.getId());
            byte[] encodedO = CryptoUtil.getInstance().encode(ownerShip, seriesId, true);

            values.put(TableColumn.OWNERSHIP.name(), encodedO);
            BookState newState = bookContext.getState();
            if (newState != null) {
                values.put(TableColumn.STATE.name(), newState.getType().ordinal());
                values.put(TableColumn.STATUS.name(), newState.getStatus().ordinal());
                values.put(TableColumn.ERROR_TYPE.name(), newState.getError().ordinal());
                // The state's initial flag fills the APPROVED column that getUnapprovedBooks
                // filters on.
                values.put(TableColumn.APPROVED.name(), newState.isInitial());
                values.put(TableColumn.UNAPPROVED_TIME.name(), newState.getTimestamp().getTime());
                if (newState.getType() == BookStateType.DOWNLOAD) {
                    DownloadState dowState = (DownloadState) newState;
                    values.put(TableColumn.DOC_FORMAT.name(), dowState.getFormat().ordinal());
                } else {
                    values.put(TableColumn.DOC_FORMAT.name(), bookContext.getFormat().ordinal());
                }
                // replace deletes any row with the same ID primary key and inserts a new one, so
                // columns not put in values fall back to their defaults; DOC_FORMAT is taken from
                // the download state or else from the context.
                db.replace("BookState", null, values);
            } else {
                // A context with a null state, such as a released one in deleteBook, loses its row
                // here.
                db.delete("BookState", TableColumn.ID + "=?", new String[]{bookContext.getId()});
            }
        }
    }

    /**
     * Order must match CREATE_TABLE_SQL and the upgrade sequence, since readBook reads columns by
     * ordinal. The constant names are also the column names used in queries and ContentValues.
     */
    public enum TableColumn {
        ID, TITLE, URI, STATE, STATUS, ERROR_TYPE, APPROVED, UNAPPROVED_TIME, FLAGS, DOC_FORMAT, OWNERSHIP
    }

    /**
     * BIND is posted on the default EventBus from onBind.
     */
    public enum BookServiceEvent {
        BIND,
        UNBIND
    }

}
