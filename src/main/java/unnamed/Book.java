/*
 * Opens a book's SQLite file read-only and reaches its tables through ORMLite DAOs built on one
 * connection. The constructor reads the Document entry of ExtraData into ArchiveDocumentInfo,
 * which answers id, titles, chapter and volume, and also reads the optional Format entry. Page,
 * item and outline lookups query their DAOs and turn SQL errors into null or 0, or into an
 * unchecked exception for getPages. close releases the connection and the database.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;

import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.sqliteimp.ExtraData;
import org.valrito.util.Language;

/**
 * An open book: its content database (items, pages, sections, table of contents) and the
 * metadata it carries in ExtraData ("Document": the archive's document XML, "Format": the
 * DocFormat name, MBK when absent).
 */
public class Book {
    public final String path;
    public final DefaultCodecFactory codecFactory;
    public SQLiteDatabase database;
    public ConnectionSource connectionSource;
    public ArchiveDocumentInfo info;
    public DocFormat format = DocFormat.MBK;

    public Book(String path, DefaultCodecFactory codecFactory) throws SQLException {
        this.path = path;
        this.codecFactory = codecFactory;
        // Opened read-only, so nothing can be written to the book through this object.
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        connectionSource = new AndroidConnectionSource(database);
        String document = getExtraData("Document");
        // Without Document the book cannot be described. The handles opened so far are closed
        // before throwing, so the caller never receives a half-made Book.
        if (document == null) {
            close();
            throw new SQLException("no document metadata in " + path);
        }
        info = new ArchiveDocumentInfo(document);
        String formatName = getExtraData("Format");
        if (formatName != null) {
            format = DocFormat.fromName(formatName);
        }
    }

    /** The open book whose database the connection belongs to, or null. */
    public static Book from(ConnectionSource source) {
        // Matches by reference against the open documents, so it finds a book only from its own
        // connectionSource, not from another source on the same file.
        for (Book book : DocumentFactory.getDocuments()) {
            if (book.connectionSource == source) {
                return book;
            }
        }
        return null;
    }

    public final String getExtraData(String key) throws SQLException {
        Dao<ExtraData, Void> dao = DaoManager.createDao(connectionSource, ExtraData.class);
        // Takes the first row for the key. A missing row or a null value gives null; otherwise the
        // stored bytes are read as UTF-8.
        ExtraData data = dao.queryBuilder().where().eq("Key", key).queryForFirst();
        return data == null || data.getValue() == null ? null : new String(data.getValue(), StandardCharsets.UTF_8);
    }

    public final <T, ID> Dao<T, ID> getDao(Class<T> type) throws SQLException {
        return DaoManager.createDao(connectionSource, type);
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void close() {
        if (connectionSource != null) {
            connectionSource.closeQuietly();
            // DaoManager's cache is global, so this drops the cached DAOs of every connection, not
            // only this one; later createDao calls build them again.
            DaoManager.clearDaoCache();
        }
        if (database != null) {
            database.close();
        }
    }

    public String getId() {
        return info.getId();
    }

    public String getDocId() {
        return info.getId();
    }

    public String getTitle(TitleType type) {
        return info.getTitle(type);
    }

    public ArchiveDocumentInfo.Item getBookInfo() {
        return info.getBookInfo();
    }

    public ArchiveDocumentInfo.BookFormatInfo getFormatInfo() {
        return info.getFormatInfo();
    }

    public ArchiveDocumentInfo.Ref getChapter() {
        return info.getChapterRef();
    }

    public int getVolumeNumber() {
        return info.getVolumeNumber();
    }

    public DocFormat getFormat() {
        return format;
    }

    public Language getLanguage() {
        try {
            // Any failure falls back to fa, whether the book info is missing, the language is
            // null, or the name is not a Language constant.
            return Language.valueOf(info.getBookInfo().getLanguage());
        } catch (Exception e) {
            return Language.fa;
        }
    }

    /** The language that decides the text direction. */
    public Language getLayoutContext() {
        return getLanguage();
    }

    /** The pages in reading order. */
    public List<DbPage> getPages() {
        try {
            Dao<DbPage, Integer> dao = getDao(DbPage.class);
            // A failure here is rethrown unchecked, unlike the other lookups, which return null or
            // 0.
            return dao.queryBuilder().orderBy("Id", true).query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPageCount() {
        try {
            return (int) getDao(DbPage.class).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed count reads as 0 pages.
            return 0;
        }
    }

    /** A sample's database holds its pages and the first page after them, which is not shown. */
    public int getSamplePageCount() {
        // For a sample database with 11 page rows this gives 10. A failed count gives -1.
        return getPageCount() - 1;
    }

    public DbPage getPage(int position) {
        try {
            Dao<DbPage, Integer> dao = getDao(DbPage.class);
            // Positions are zero-based while page ids start at 1, so position 0 loads id 1.
            return dao.queryForId(position + 1);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The page that a page marker of the story's text names. */
    public DbPage getPageOf(Story story, int pageId) {
        // pageId is one-based: pageId 5 becomes position 4 and then id 5 again. story does not
        // affect the lookup.
        return getPage(pageId - 1);
    }

    /** The item of the item number, or null. */
    public ContentItem getContentItem(String itemNo) {
        try {
            Dao<DbSection, Long> dao = getDao(DbSection.class);
            // Items are read from the DbSection table, and the first row with a matching ItemNo is
            // returned.
            return dao.queryBuilder().where().eq("ItemNo", itemNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The first item of the story. */
    public DbSection getFirstItem(Story story) {
        try {
            Dao<DbSection, Long> dao = getDao(DbSection.class);
            // The lowest Id among the story's rows is taken as its first item.
            return dao.queryBuilder().orderBy("Id", true).where().eq("Story", story).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The root of the table of contents: its entry with id 1. */
    public BookTree getOutlineTree() {
        try {
            Dao<TocEntry, Integer> dao = getDao(TocEntry.class);
            // A book without entry 1 gives null, as does a failed query.
            return dao.queryForId(1);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
