/*
 * Keeps the reader's local library in one SQLite database through ORMLite and posts changes on the
 * default EventBus. Callers get the shared instance from getInstance(), which reopens the database
 * each time it is asked for. The nested helper creates and upgrades the tables. The provider's
 * methods then read and write series, documents (volumes), shelves, subjects, owners, page marks
 * and comments, and link those rows to the extracted book files under each series' folder. Page
 * marks and comments are removed by setting their status to REMOVE rather than deleting the row,
 * so every read of them filters that status out.
 */
package org.valrito.noorreader.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;

import com.artifex.mupdfdemo.MuPDFCore;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.library.model.LibraryFilter;
import org.valrito.noorreader.library.model.LibraryFilter.Filter;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.valrito.util.DateTime;

import unnamed.ArchiveException;
import unnamed.ArchiveInfo;
import unnamed.ArchiveVerifier;
import unnamed.Author;
import unnamed.Book;
import unnamed.BookData;
import unnamed.BookIdUtils;
import unnamed.BookInfo;
import unnamed.LibraryDocument;
import unnamed.BookTree;
import unnamed.CryptoUtil;
import unnamed.DefaultCodecFactory;
import unnamed.DocumentFactory;
import unnamed.FileUtil;
import unnamed.MessageBuilder;
import unnamed.OutlineHelper;
import unnamed.Page;
import unnamed.PageMark;
import unnamed.PreferenceMigrator;
import unnamed.Publisher;
import unnamed.SeriesOwner;
import unnamed.SeriesOwnerOM;
import unnamed.SeriesOwnerSync;
import unnamed.SeriesSubject;
import unnamed.SettingsMigrator;
import unnamed.Shelf;
import unnamed.ShelfSeries;
import unnamed.SqlSchema;
import unnamed.StringUtils;
import unnamed.PersianTextUtils;
import unnamed.Subject;
import unnamed.SubjectItem;
import unnamed.ValidationException;

/**
 * This is singleton class that manages book data and metadata like Series, Document, Shelf, PageMark and Comment.
 */
public class LibraryDataProvider {

	/**
	 * Log tag built from the class's simple name.
	 */
	public static final String TAG = LibraryDataProvider.class.getSimpleName();
	
	/**
	 * Created and replaced by openDatabase() and set to null by closeDatabase(); every query
	 * method reads it directly and expects it to be open.
	 */
	public LibraryDatabase database;
	public Context context;
	
	/**
	 * Shared instance, created lazily from the application context by getInstance().
	 */
	public static LibraryDataProvider instance;
	
	/**
	 * Synchronized so that two threads cannot both create an instance. openDatabase() runs on
	 * every call, so an instance whose database was closed with closeDatabase() is reopened the
	 * next time it is fetched.
	 */
	public static synchronized LibraryDataProvider getInstance() {
		if (instance == null) instance = new LibraryDataProvider(ReaderApp.appContext);
		instance.openDatabase();
		return instance;
	}	
	
	public LibraryDataProvider(Context context) {
		this.context = context;
	}
	
	/**
	 * Plain enum values posted on EventBus after page marks or comments are written with
	 * notifyChange set to true.
	 */
	public enum ResearchEvent { // events of LibraryDataProvider
		COMMENTS_CHANGE, PAGE_MARKS_CHANGE, MY_BOOK_CHANGE
	}
	
	/**
	 * Library-wide notifications: SERIES_CLEARED after closeDatabase(), SUBJECTS_UPDATED after
	 * replaceSubjects().
	 */
	public enum LibraryEvent {
		SERIES_CLEARED, SERIES_UPDATED,
		SUBJECTS_UPDATED,
		OWNERS_UPDATED,
	}
	
	/**
	 * Non-static inner class, so it is created through a provider instance; updateReadProgress()
	 * posts it with the series of the document just read.
	 */
	public class SeriesEvent { // events of series
		public BookData series;
		
		public SeriesEvent(BookData series) {
			this.series = series;
		}
	}

	/**
	 * Posted when importBook() adds the first volume of a series (ADD) and when removeDocument()
	 * deletes the last one (REMOVE).
	 */
	public static class SeriesChangeEvent {
		public BookData series;
		public EventChange change;

		public SeriesChangeEvent(BookData series, EventChange change) {
			this.series = series;
			this.change = change;
		}
	}

	/**
	 * Carries a shelf, a series and the kind of change for subscribers that track shelf
	 * membership.
	 */
	public static class ShelfSeriesEvent {
		public Shelf shelf;
		public BookData series;
		public EventChange change;

		public ShelfSeriesEvent(Shelf shelf, BookData series, EventChange change){
			this.shelf = shelf;
			this.series = series;
			this.change = change;
		}
	}

	
	/**
	 * ORMLite helper that owns the schema: onCreate() builds the tables and onUpgrade() walks
	 * stored versions up to DATABASE_VERSION.
	 */
	public class LibraryDatabase extends OrmLiteSqliteOpenHelper {
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade() with the stored version as
		 * oldVersion on the next open.
		 */
		private static final int DATABASE_VERSION = 16;

		/*
		 * Past database versions:
		 * 
		 * 16: added Series.Ownership
		 * 12: added Comment.SectionNumber
		 * 11: added Document.Flags
		 */
		
		public LibraryDatabase(Context context) {
			// The database file is library.db inside FileUtil's storage directory, not the app's
			// default database folder.
			super(context, FileUtil.getStorageDir()+File.separator+"library.db", null, DATABASE_VERSION);
		}
		
		@Override
		public void onConfigure(SQLiteDatabase db) {
			// Adds nothing to the base configuration.
			super.onConfigure(db);
		}

		/**
		 * Deletes the rows of every mapped table but keeps the tables, so the schema stays usable.
		 * Any SQLException is rethrown unchecked.
		 */
		public void clearAllTables() {
			try {

				// Same twelve classes as onCreate(); a class added there also needs a line here to
				// be emptied on close.
				ConnectionSource connectionSource = getConnectionSource();
                TableUtils.clearTable(connectionSource, Author.class);
                TableUtils.clearTable(connectionSource, Publisher.class);
                TableUtils.clearTable(connectionSource, BookData.class);
                TableUtils.clearTable(connectionSource, LibraryDocument.class);
                TableUtils.clearTable(connectionSource, Shelf.class);
                TableUtils.clearTable(connectionSource, ShelfSeries.class);
                TableUtils.clearTable(connectionSource, Subject.class);
                TableUtils.clearTable(connectionSource, SeriesSubject.class);
                TableUtils.clearTable(connectionSource, PageMark.class);
                TableUtils.clearTable(connectionSource, SeriesOwnerOM.class);
                TableUtils.clearTable(connectionSource, SeriesOwner.class);
                TableUtils.clearTable(connectionSource, Comment.class);

			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * createTableIfNotExists makes repeated calls harmless, which is why onUpgrade() calls
		 * this again to add any tables introduced since the stored version.
		 */
		@Override
		public void onCreate( SQLiteDatabase db, ConnectionSource cs ) {
			try {
				
				TableUtils.createTableIfNotExists(cs, Author.class);
				TableUtils.createTableIfNotExists(cs, Publisher.class);
				TableUtils.createTableIfNotExists(cs, BookData.class);
				TableUtils.createTableIfNotExists(cs, LibraryDocument.class);
				TableUtils.createTableIfNotExists(cs, Shelf.class);
				TableUtils.createTableIfNotExists(cs, ShelfSeries.class);
				TableUtils.createTableIfNotExists(cs, Subject.class);
				TableUtils.createTableIfNotExists(cs, SeriesSubject.class);
				TableUtils.createTableIfNotExists(cs, PageMark.class);
				TableUtils.createTableIfNotExists(cs, SeriesOwnerOM.class);
				TableUtils.createTableIfNotExists(cs, SeriesOwner.class);
				TableUtils.createTableIfNotExists(cs, Comment.class);
                
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}	
		}

		/**
		 * Steps run in order of version and only change what is missing; the hasColumn and
		 * hasIndex checks let a step be skipped when the schema already has it. For example, an
		 * upgrade from 10 runs the drop step, onCreate, and then the Flags, SectionNumber, index,
		 * Story, Ownership and timestamp steps in that order. Any failure is rethrown as a
		 * RuntimeException.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource cs, int oldVersion, int newVersion) {
			try {
				
				// an special case to migrate version 3 to 5
				if (oldVersion == 3 && newVersion == 5) {
					// Rebuilds Series with an extra Key BLOB column: the old table is renamed, the
					// new one is created with the same indexes, and every row is copied back, all
					// in one SQLite transaction.
					database.beginTransaction();
					database.execSQL("ALTER TABLE \"main\".\"Series\" RENAME TO \"_Series_old\";");
					database.execSQL("DROP INDEX \"main\".\"Series_ShortTitle_idx\";");
					database.execSQL("DROP INDEX \"main\".\"Series_Title_idx\";");
					database.execSQL("CREATE TABLE \"main\".\"Series\" (\"AuthorId\"  VARCHAR NOT NULL,\"Id\"  VARCHAR,\"Language\"  VARCHAR NOT NULL,\"ModifiedDate\"  VARCHAR NOT NULL,\"PublisherId\"  VARCHAR NOT NULL,\"Title\"  VARCHAR NOT NULL,\"ShortTitle\"  VARCHAR NOT NULL,\"SerialCount\"  INTEGER NOT NULL,\"Key\"  BLOB,PRIMARY KEY (\"Id\" ASC));");
					database.execSQL("INSERT INTO \"main\".\"Series\" (\"AuthorId\", \"Id\", \"Language\", \"ModifiedDate\", \"PublisherId\", \"Title\", \"ShortTitle\", \"SerialCount\") SELECT \"AuthorId\", \"Id\", \"Language\", \"ModifiedDate\", \"PublisherId\", \"Title\", \"ShortTitle\", \"SerialCount\" FROM \"_Series_old\";");
					database.execSQL("CREATE INDEX \"main\".\"Series_ShortTitle_idx\" ON \"Series\" (\"ShortTitle\" ASC);");
					database.execSQL("CREATE INDEX \"main\".\"Series_Title_idx\" ON \"Series\" (\"Title\" ASC);");
					database.setTransactionSuccessful();
					database.endTransaction();
					
					// Rows copied from the old table have no Key yet, so each one gets the hash of
					// its own id, the same value importBook() stores for new series.
					Dao<BookData, String> seriesDao = getDao(BookData.class);
					for (BookData series : seriesDao.queryForAll()) {
						series.setKey(CryptoUtil.getInstance().computeHash(series.getId()));
						seriesDao.createOrUpdate(series);
					}
				}

				if (oldVersion < 13) {
					// Dropped before onCreate() runs, so both tables come back empty with the
					// current layout.
					TableUtils.dropTable(cs, SeriesSubject.class, true);
					TableUtils.dropTable(cs, SeriesOwner.class, true);
				}

				// call onCreate() to create any tables that do not exist yet
				onCreate(database);
				
				// add a Flags column to Document table
				if (oldVersion < 11 && !SqlSchema.hasColumn(database, "Document", "Flags")) {
					// DEFAULT 0 gives existing documents no flags, which getDocumentIdsWithFlag()
					// and clearFlag() then read as a plain bit mask.
					database.execSQL("ALTER TABLE Document ADD COLUMN Flags INTEGER DEFAULT 0;");
				}
				
				if (oldVersion < 12 && !SqlSchema.hasColumn(database, "Comment", "SectionNumber")) {
					database.execSQL("ALTER TABLE Comment ADD COLUMN SectionNumber INTEGER DEFAULT 0;");
				}

				// create indexes in Subject and Owner tables
				if (oldVersion < 14) {
					if (!SqlSchema.hasIndex(database, "Subject", "Subject_Name_idx"))
						database.execSQL("CREATE INDEX Subject_Name_idx ON Subject (\"Name\" ASC);");

					if (!SqlSchema.hasIndex(database, "Owner", "Owner_Name_idx"))
						database.execSQL("CREATE INDEX Owner_Name_idx ON Owner (\"Name\" ASC);");
				}

				if (oldVersion < 15 && !SqlSchema.hasColumn(database, "Comment", "Story")) {
					// 1 is the stored value of Story.MainText
					database.execSQL("ALTER TABLE Comment ADD COLUMN Story INTEGER DEFAULT 1;");
				}

				if (oldVersion < 16) {
					// Adds the Ownership column when it is missing, then sets PURCHASED on every
					// loaded series and runs SettingsMigrator.
					boolean hasSeriesOwnershipColumn = SqlSchema.hasColumn(database, "Series", "Ownership");
					if (!hasSeriesOwnershipColumn)
						database.execSQL("ALTER TABLE Series ADD COLUMN Ownership BLOB;");

					for (BookData series : getDao(BookData.class).queryForAll()) {
						series.setOwnership(Ownership.PURCHASED);
					}
					SettingsMigrator.migrate(null);
				}

				if (oldVersion < 13) {
					// Pairs with the table drops above: the page mark, comment, subject and owner
					// sync times are all set to the current moment, then PreferenceMigrator is
					// started.
					var config = Configuration.getInstance();
					var timestamp = new Timestamp(DateTime.now().getTime());
					config.putPreference(ConfigKey.PAGE_MARK_SYNC_TIME.getKey(), timestamp);
					config.putPreference(ConfigKey.COMMENT_SYNC_TIME.getKey(), timestamp);
					config.setSeriesSubjectTimestamp(timestamp);
					config.setSeriesOwnerTimestamp(timestamp);
					PreferenceMigrator.start();
				}

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * getWritableDatabase() is what makes SQLiteOpenHelper run onCreate() or onUpgrade(); any
	 * exception it throws is swallowed, and the result is read back from isDatabaseOpen(), so a
	 * failed open returns false.
	 */
	public synchronized boolean openDatabase() {
		if (!isDatabaseOpen()) {
			database = new LibraryDatabase(context);
            try {
            	database.getWritableDatabase();
			} catch (Exception e) {
			}
		}
		
		return isDatabaseOpen();
	}	

	/**
	 * False both before the first open and after closeDatabase() has set database to null.
	 */
	public final boolean isDatabaseOpen() {
		return database != null && database.isOpen();
	}
	
	/**
	 * openDatabase() runs first so the tables can be emptied even if the database was closed. The
	 * rows are then cleared, the helper is closed and dropped, and SERIES_CLEARED is posted
	 * whether or not the open succeeded.
	 */
	public synchronized void closeDatabase() {
		if (openDatabase()) {
			database.clearAllTables();
			database.close();
		}
		
		database = null;
		EventBus.getDefault().post(LibraryEvent.SERIES_CLEARED);
	}
	
	/**
	 * Counts ShelfSeries rows that match both the shelf id and the series. The series object is
	 * passed as the SeriesId value, so ORMLite compares by its id. Returns false on a query error.
	 */
	public boolean isSeriesInShelf(Shelf shelf, BookData series) {
		int shelfId = shelf.getShelfId();
		boolean containsInShelf = false;
		try {
			Dao<ShelfSeries,Integer> shelfSeriesDao = database.getDao(ShelfSeries.class);
			QueryBuilder<ShelfSeries, Integer> querryBuilder = shelfSeriesDao.queryBuilder();
			querryBuilder.where().eq("ShelfId", shelfId).and().eq("SeriesId", series);
			containsInShelf = querryBuilder.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return containsInShelf;
	}

	/**
	 * Counts series rows, not documents. Because getBookCount() returns 0 on a query error, a
	 * failed count also reports an empty library.
	 */
	public boolean isLibraryEmpty() {
		return getBookCount() == 0;
	}
	
	/**
	 * Joins series with the ShelfSeries rows of the given shelf, which getShelf() looks up first.
	 * Returns an empty list on a query error.
	 */
	public List<BookData> getBooksOnShelf(int shelfId) {
		try {
			Dao<BookData, String> seriesDao = database.getDao(BookData.class);
			QueryBuilder<BookData, String> qb = seriesDao.queryBuilder();
			QueryBuilder<ShelfSeries,Integer> shelfSeriesQueryBuilder = ((Dao<ShelfSeries,Integer>) database.getDao(ShelfSeries.class)).queryBuilder();
			shelfSeriesQueryBuilder.where().eq("ShelfId", getShelf(shelfId));
			
			return qb.join(shelfSeriesQueryBuilder).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Resolves the subject's series ids from SeriesSubject first, then loads those series with an
	 * IN clause. Returns null, not an empty list, on a query error.
	 */
	public List<BookData> getSeriesBySubject(String subjectId) {
		try {
			Dao<SeriesSubject, String> seriesSubjectDao = database.getDao(SeriesSubject.class);
			List<SeriesSubject> seriesSubjects = seriesSubjectDao.queryForEq("SubjectId", subjectId);
			List<String> seriesIds = new ArrayList<String>(seriesSubjects.size());
			for (SeriesSubject ss : seriesSubjects) {
				seriesIds.add(ss.getSeriesId());
			}
			
			Dao<BookData, String> seriesDao = database.getDao(BookData.class);
			QueryBuilder<BookData, String> seriesQueryBuilder = seriesDao.queryBuilder();
			seriesQueryBuilder.where().in("Id", seriesIds);
			return seriesDao.query(seriesQueryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Both tables are emptied before anything is inserted, so the result is exactly the given
	 * lists. SUBJECTS_UPDATED is posted only after both batches finish; any exception returns
	 * false and leaves whatever rows were written by then.
	 */
	public boolean replaceSubjects(List<Subject> subjects, List<SeriesSubject> seriesSubjects) {
		try {
			TableUtils.clearTable(database.getConnectionSource(), SeriesSubject.class);
			TableUtils.clearTable(database.getConnectionSource(), Subject.class);
			Dao<Subject, String> subjectDao = database.getDao(Subject.class);
			subjectDao.callBatchTasks(new Callable<Void>() {
				
				@Override
				public Void call() throws SQLException {
					for (Subject subject : subjects) {
						subjectDao.create(subject);
					}
					
					return null;
				}
			});
			
			Dao<SeriesSubject, String> seriesSubjectDao = database.getDao(SeriesSubject.class);
			seriesSubjectDao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws SQLException {
					// The count guards against duplicates in the input list. After the clear, the
					// first copy of a pair counts 0 and is created, a second copy counts 1 and is
					// skipped, and if more than one row exists they are all deleted and a single
					// row is created.
					for (SeriesSubject ss: seriesSubjects) {
						long countOf = seriesSubjectDao.queryBuilder().where().eq("SeriesId", ss.getSeriesId()).and().eq("SubjectId", ss.getSubjectId()).countOf();
						if (countOf == 0) {
							seriesSubjectDao.create(ss);
						} else if (countOf > 1){
							DeleteBuilder<SeriesSubject, String> deleteBuilder = seriesSubjectDao.deleteBuilder();
							deleteBuilder.where().eq("SeriesId", ss.getSeriesId()).and().eq("SubjectId", ss.getSubjectId());
							deleteBuilder.delete();
							seriesSubjectDao.create(ss);
						}
					}
					return null;
				}
			});
			
			EventBus.getDefault().post(LibraryEvent.SUBJECTS_UPDATED);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Returns one SubjectItem per subject with its series count, ordered by name. The inner join
	 * leaves out subjects that no series uses. Returns null on a query error.
	 */
	public List<SubjectItem> getSubjectSummaries() {
		try {
			Dao<SeriesSubject, String> seriesSubjectDao = database.getDao(SeriesSubject.class);
			Dao<Subject, String> subjectDao = database.getDao(Subject.class);
			
			String query = "SELECT ${Subject}.${SubjectId}, ${Subject}.${SubjectName}, COUNT(${SeriesSubject}.${SSubjectId}) " +
						   "FROM ${Subject} JOIN ${SeriesSubject} " +
						   "ON(${Subject}.${SubjectId} == ${SeriesSubject}.${SSubjectId}) " +
						   "GROUP BY ${Subject}.${SubjectId}, ${Subject}.${SubjectName} " +
						   "ORDER BY ${Subject}.${SubjectName}";
			// Fills in the ${...} placeholders with the real table and column names: Subject.Id,
			// Subject.Name and SeriesSubject.SubjectId.
			query = query.replaceAll("\\$\\{Subject\\}", "Subject")
						 .replaceAll("\\$\\{SeriesSubject\\}", "SeriesSubject")
						 .replaceAll("\\$\\{SubjectId\\}", "Id")
						 .replaceAll("\\$\\{SubjectName\\}", "Name")
						 .replaceAll("\\$\\{SSubjectId\\}", "SubjectId");
			
			GenericRawResults<SubjectItem> rawQuery = subjectDao.queryRaw(query, new DataType[] { DataType.STRING, DataType.STRING, DataType.INTEGER }, new RawRowObjectMapper() {
				
				@Override
				public SubjectItem mapRow(String[] strings, DataType[] arg1, Object[] obj) {
					// The mapped objects follow the DataType array, so index 0 is the id, 1 is the
					// name and 2 is the Integer count.
					return new SubjectItem((String)obj[0], (String)obj[1], (Integer) obj[2]);
				}
			});
			
			return rawQuery.getResults();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Returns -1 both when no mark exists and when the matching mark is soft-removed, so callers
	 * see removed marks as absent.
	 */
	public int getPageMarkId(String volumeId, int secNo, String secTitle, String pageNo) {
		PageMark pMark = findPageMark(volumeId, secNo, secTitle, pageNo);
		if (pMark != null && pMark.getStatus() != EventChange.REMOVE)
			return pMark.getId();
		return -1;
	}

	/**
	 * Looks up the mark with findPageMark(), which also finds soft-removed marks. A new mark is
	 * created with status ADD; an existing one is revived by setting its status back to ADD.
	 * Returns the mark's id, or -1 on any exception.
	 */
	public int savePageMark(String volId, int secNo, String secTitle, String pageNo, String pageTitle, boolean notifyChange) {
		try {
			Dao<PageMark, Integer> dao = database.getDao(PageMark.class);
			PageMark pMark = findPageMark(volId, secNo, secTitle, pageNo);

			if (pMark == null) {
				pMark = new PageMark(volId, secNo, secTitle, pageNo, pageTitle, EventChange.ADD);
				dao.create(pMark);
			} else{
				pMark.setStatus(EventChange.ADD);
			}

			dao.createOrUpdate(pMark);
			if (notifyChange) {
				EventBus.getDefault().post(ResearchEvent.PAGE_MARKS_CHANGE);
			}
			return pMark.getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * A mark matches on volume and page number plus either the section title or the section
	 * number, so a mark still matches if only one of the two section keys has changed. Only the
	 * first match is returned, or null on error.
	 */
	public final PageMark findPageMark(String volId, int secNo, String secTitle, String pageNo){
		try {
			Dao<PageMark, Integer> dao = database.getDao(PageMark.class);
			QueryBuilder<PageMark, Integer> qb = dao.queryBuilder();
			Where<PageMark, Integer> where = qb.where();

			where.and(where.eq("VolumeID", volId),
					  where.eq("PageNumber", pageNo),
					  where.or(where.eq("SectionTitle", secTitle),
					  		   where.eq("SectionNumber", secNo)));

			return qb.queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Soft delete: only Status and ModifiedTime change, so the row stays and read methods skip it.
	 * Returns true even when no row has this id, since the number of updated rows is not checked.
	 */
	public boolean removePageMark(int id, boolean notifyChange) {
		try {
			Dao<PageMark, Integer> dao = database.getDao(PageMark.class);
			UpdateBuilder<PageMark, Integer> ub = dao.updateBuilder();
			ub.where().idEq(id);
			ub.updateColumnValue("Status", EventChange.REMOVE);
			ub.updateColumnValue("ModifiedTime", DateTime.now());
			ub.update();
			if (notifyChange) {
				EventBus.getDefault().post(ResearchEvent.PAGE_MARKS_CHANGE);
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Remove all page marks in list of volumeIDs
	 */
	public boolean removePageMarksByVolumes(List<String> volIds) {
		try {
			Dao<PageMark, Integer> dao = database.getDao(PageMark.class);
			DeleteBuilder<PageMark, Integer> ub = dao.deleteBuilder();
			ub.where().in("VolumeID", volIds);
			ub.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Collects the series' volume ids first, then returns that series' marks that are not
	 * soft-removed, sorted by volume, section number and page number. Returns an empty list on
	 * error.
	 */
	public List<PageMark> getPageMarks(String seriesId) {
		List<String> volIds = getDocumentIdsInSeries(seriesId);
	
		try {
			Dao<PageMark, Integer> dao = database.getDao(PageMark.class);
			QueryBuilder<PageMark, Integer> qb = dao.queryBuilder();
			qb.orderBy("VolumeID",true).orderBy("SectionNumber",true).orderBy("PageNumber",true)
				.where().in("VolumeID", volIds).and().ne("Status", EventChange.REMOVE);
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Goes through queryBooks(null), so the list holds the id of every series in the library.
	 */
	public List<String> getSeriesIds(LibraryFilter filter) {
		// TODO: use filter
		List<BookData> seriesList = queryBooks(null);
		List<String> ids = new ArrayList<String>(seriesList.size());
		for (BookData series: seriesList) {
			ids.add(series.getId());
		}
		
		return ids;
	}
	
	public enum OrderBy { TITLE, AUTHOR, READ_DATE, IMPORT_DATE, RATE }

	/**
	 * A null filter returns every series. Otherwise each filter key adds SQL: OWNER and SUBJECT
	 * first resolve matching series ids and add an IN clause, SHELF joins ShelfSeries, and
	 * ORDER_BY sorts by title or through a join. The two search phrases are then applied in memory
	 * to the query's results. Returns an empty list on any exception.
	 */
	public List<BookData> queryBooks(LibraryFilter where) {
		try {
			Dao<BookData, String> dao = database.getDao(BookData.class);
			QueryBuilder<BookData,String> qb = dao.queryBuilder();

			if (where != null) {
				QueryBuilder<LibraryDocument,String> bookInfo3QueryBuilder = null;
				QueryBuilder<Author,String> authorQueryBuilder = null;

				for (Filter filter: where.filters.keySet()) {
					switch (filter) {
						case PUBLISHER:
						case AUTHOR:
						case RATE:
							break; // Not implemented

						case OWNER:
							String ownerId = (String) where.getValue(filter);
							Dao<SeriesOwner,String> ownerDao = database.getDao(SeriesOwner.class);
							List<SeriesOwner> owners = ownerDao.queryForEq("OwnerId", ownerId);
							List<String> seriesIds = new ArrayList<>(owners.size());
							for (SeriesOwner so: owners) {
								seriesIds.add(so.getSeriesId());
							}
							qb.where().in("Id", seriesIds);
							break;
							
						case SUBJECT:
							String subjectId = (String) where.getValue(filter);
							Dao<SeriesSubject,String> ss = database.getDao(SeriesSubject.class);
							List<SeriesSubject> subjects = ss.queryForEq("SubjectId", subjectId);
							List<String> ssIds = new ArrayList<String>(subjects.size());
							for (SeriesSubject seriesSubject: subjects) {
								ssIds.add(seriesSubject.getSeriesId());
							}
							qb.where().in("Id", ssIds);
							break;
							
						case SHELF:
							int shelfId = (Integer) where.getValue(filter);
							Dao<ShelfSeries,Integer> shelfSeriesDao = database.getDao(ShelfSeries.class);
							QueryBuilder<ShelfSeries,Integer> shelfSeryQb = shelfSeriesDao.queryBuilder();
							shelfSeryQb.where().eq("ShelfId", shelfId);
							
							qb.join(shelfSeryQb).distinct();
							break;
							
						case ORDER_BY:
							switch ((LibraryFilter.OrderBy) where.getValue(filter)) {
								case TITLE:
									qb.orderBy("Title", true);
									break;
								
								case AUTHOR:
									// The author join is added once and reused, so the same
									// builder takes the ordering however many times AUTHOR is
									// seen.
									if (authorQueryBuilder == null) {
										Dao<Author,String> authorDao = database.getDao(Author.class);
										authorQueryBuilder = authorDao.queryBuilder();
										qb.join(authorQueryBuilder);
									}
									
									authorQueryBuilder.orderBy("Name", true);
									break;
									
								case READ_DATE:
									if (bookInfo3QueryBuilder == null) {
										Dao<LibraryDocument,String> bookInfo3Dao = database.getDao(LibraryDocument.class);
										bookInfo3QueryBuilder = bookInfo3Dao.queryBuilder();
										qb.join(bookInfo3QueryBuilder).distinct();
									}
									// The raw condition keeps only the series' most recently read
									// Document row, so each series joins one document and sorts by
									// that document's LastReadDate, newest first.
									bookInfo3QueryBuilder.where().raw("Document.id = (Select Id from Document where Series.Id = SeriesId ORDER BY LastReadDate DESC limit 1)");
									bookInfo3QueryBuilder.orderBy("LastReadDate", false);
									break;
									
								case IMPORT_DATE:
									if (bookInfo3QueryBuilder == null) {
										Dao<LibraryDocument,String> bookInfo3Dao = database.getDao(LibraryDocument.class);
										bookInfo3QueryBuilder = bookInfo3Dao.queryBuilder();
										qb.join(bookInfo3QueryBuilder).distinct();
									}
									// Same shape as READ_DATE, but it picks and sorts by the
									// latest ImportDate.
									bookInfo3QueryBuilder.where().raw("Document.id = (Select Id from Document where Series.Id = SeriesId ORDER BY ImportDate DESC limit 1)");
									bookInfo3QueryBuilder.orderBy("ImportDate", false);
									break;
							}
							break;
					}
				}

				List<BookData> data = null;

				// Search title
				String title = (String)where.getValue(Filter.SEARCH_PHRASE_SUBJECT);
				if (!StringUtils.isEmpty(title)) {
					List<BookData> datalist = qb.query();
					data = new ArrayList<>();
					for (BookData bookData : datalist) {
						if (PersianTextUtils.indexOf(bookData.getTitle(), title) >= 0) {
							data.add(bookData);
						}
					}
				}

				// Search author
				String author = (String)where.getValue(Filter.SEARCH_PHRASE_AUTHOR);
				if (!StringUtils.isEmpty(author)) {
					List<Author> authors = new ArrayList<>();
					try {
						Dao<Author, String> authorDao = database.getDao(Author.class);
						for (Author auth : authorDao.queryForAll()) {
							if (PersianTextUtils.indexOf(auth.getName(), author) >= 0) {
								authors.add(auth);
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					List<BookData> datalist = qb.query();
					if (data == null) data = new ArrayList<>();
					for (BookData bookData : datalist) {
						if (authors.contains(bookData.getAuthor())) {
							data.add(bookData);
						}
					}
				}
				// When neither search phrase is set, data stays null and the plain query below
				// runs instead.
				if (data != null) return data;
			}
			
			return qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Order matters: the archive is verified, the free space is checked, and the files are
	 * extracted before any row is written. The rows are then written in one transaction, so a
	 * database failure leaves extracted files but no partial rows. Returns the archive info.
	 */
	public ArchiveInfo importBook(final String input) throws SQLException, ArchiveException, ValidationException {
		ArchiveVerifier verifier = new ArchiveVerifier(context, input);

		final ArchiveInfo ai = verifier.getArchiveInfo();

		final String destDir = getDocumentsDir(ai.getBookInfo().getBookId()).getAbsolutePath();
		StatFs stat = new StatFs(destDir);
		long fileSize = new File(input).length();
		// Available bytes are blocks times block size, with both widened to long before
		// multiplying. For example, 1000 blocks × 4096 bytes is 4,096,000 bytes, so a
		// 5,000,000-byte archive is rejected.
		if ((((long) stat.getAvailableBlocks()) * ((long) stat.getBlockSize())) <= fileSize) {
			throw new ValidationException("Disk is full");
		}
		
		verifier.extractTo(destDir);
		
		LibraryDocument document = TransactionManager.callInTransaction(database.getConnectionSource(), new Callable<LibraryDocument>() {

			@Override
			public LibraryDocument call() throws SQLException {
				Dao<Author, String> authorDao = database.getDao(Author.class);
				Author author = new Author(ai.getChapterRef().getName(), ai.getChapterRef().getCode());
				authorDao.createOrUpdate(author);
				
				Dao<Publisher, String> publisherDao = database.getDao(Publisher.class);
				Publisher publisher = new Publisher(ai.getVolumeInfo().getName(), ai.getVolumeInfo().getCode());
				publisherDao.createOrUpdate(publisher);
				
				Dao<BookData, String> seriesDao = database.getDao(BookData.class);
				BookData series = seriesDao.queryForId(ai.getBookInfo().getBookId());
				Date modifiedDate = ai.getModifiedDate();
				// The series row is rewritten only when it is new or the archive's modified date
				// is later than the stored one; an older archive keeps the existing series data.
				if (series == null || modifiedDate.after(series.getModifiedDate())) {
					BookInfo bi = ai.getBookInfo();
					series = new BookData(bi.getBookId(), 
												  bi.getLanguage(), 
												  bi.getTitle(TitleType.MAIN), 
												  bi.getTitle(TitleType.SHORT), 
												  bi.getDescription(), 
												  author, publisher, 
												  ai.getModifiedDate(), 
												  CryptoUtil.getInstance().computeHash(bi.getBookId()));
					seriesDao.createOrUpdate(series);
				}
				
				Dao<LibraryDocument, String> bookInfo3Dao = database.getDao(LibraryDocument.class);

				// createOrUpdate on the document id means importing the same volume again replaces
				// its row instead of adding one.
				LibraryDocument doc = new LibraryDocument(ai.getId(), series, ai.getSerialNo(), ai.getTitle(TitleType.PART), ai.getVolumeNumber(), ai.getPageCount(), ai.getFlags(), ai.getModifiedDate(), 0, verifier.extractDocument());
				bookInfo3Dao.createOrUpdate(doc);
				
				return doc;
			}
		});
		
		
		if (document != null) {
			String seriesId = document.getSeriesId();
			long count = 0;
			if (!StringUtils.isEmpty(seriesId)) {
				try {
					QueryBuilder<LibraryDocument, String> qb = ((Dao<LibraryDocument, String>) database.getDao(LibraryDocument.class)).queryBuilder();
					qb.where().eq("SeriesId", seriesId);
					count = qb.countOf();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			// A count of 1 means this volume is the only one in the series. That is true for a
			// first import and also when the sole volume of a series is imported again. Only then
			// are the ADD event and the analytics event posted and the sync scheduled.
			if (count == 1) { // this is new series
				EventBus.getDefault().post(new SeriesChangeEvent(document.getBookData(), EventChange.ADD));
				BookInfo bookInfo = ai.getBookInfo();
				Bundle bundle = new Bundle();
				bundle.putString("item_name", bookInfo.getTitle(TitleType.MAIN));
				bundle.putString("item_id", bookInfo.getBookId());
				AnalyticsUtil.analytics.logEvent("import_book", bundle);
				
				// schedule sync
				PreferenceMigrator.start();
				SeriesOwnerSync.recordSyncTime();
			}
		}
		
		return ai;
	}
	
	/**
	 * Stores the read time and the page's section title and number, then adds 1 to the stored
	 * current page. Returns false if the document is missing or anything throws.
	 */
	public boolean updateReadProgress(String documentId, Date time, Page page) {
		try {
			Dao<LibraryDocument, String> bookInfo3Dao = database.getDao(LibraryDocument.class);
			LibraryDocument document = bookInfo3Dao.queryForId(documentId);
			if (document != null) {
				document.setLastReadDate(time);
				document.setPageInfo(page.getSection().getTitle(), page.getNumber());
				document.setCurrentPage(document.getCurrentPage() + 1);
				bookInfo3Dao.createOrUpdate(document);
				
				EventBus.getDefault().post(new SeriesEvent(document.getBookData()));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public List<LibraryDocument> getAllDocuments() {
		try {
			Dao<LibraryDocument,String> bookInfo3Dao = database.getDao(LibraryDocument.class);
			return bookInfo3Dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return Collections.emptyList();
	}
	
	public boolean documentExists(String documentId) {
		try {
			Dao<LibraryDocument,String> bookInfo3Dao = database.getDao(LibraryDocument.class);
			return bookInfo3Dao.idExists(documentId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Removes one volume: its row, its page marks and its files. The series row, its shelf links
	 * and its folder go with its last volume, and a REMOVE change of the series is posted then.
	 */
	public boolean removeDocument(String documentId) {
		// The series is read from the document before the row is deleted, because the later checks
		// and deletions need its id.
		LibraryDocument document = getDocument(documentId);
		if (document == null) {
			return false;
		}
		try {
			BookData series = document.getBookData();
			((Dao<LibraryDocument, String>) database.getDao(LibraryDocument.class)).deleteById(documentId);
			removePageMarksByVolumes(Collections.singletonList(documentId));
			// Deletes the file for every DocFormat. Formats that were never extracted just fail to
			// delete, since File.delete() returns false without throwing.
			for (DocFormat format : DocFormat.values()) {
				getDocumentFile(documentId, format).delete();
			}
			// An empty list here also comes from a query error in getSeriesDocuments(), and that
			// also leads to the series being deleted.
			if (getDocumentIdsInSeries(series.getId()).isEmpty()) {
				DeleteBuilder<ShelfSeries, Integer> shelfSeries = ((Dao<ShelfSeries, Integer>) database.getDao(ShelfSeries.class)).deleteBuilder();
				shelfSeries.where().eq("SeriesId", series);
				shelfSeries.delete();
				((Dao<BookData, String>) database.getDao(BookData.class)).deleteById(series.getId());
				FileUtil.delete(getDocumentsDir(series.getId()));
				EventBus.getDefault().post(new SeriesChangeEvent(series, EventChange.REMOVE));
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * An empty or null id gives an empty list without querying. Documents come back in ascending
	 * serialNo order.
	 */
	public List<LibraryDocument> getSeriesDocuments(String seriesId) {
		if (StringUtils.isNotEmpty(seriesId)) {
			try {
				Dao<LibraryDocument, String> bookInfo3Dao = database.getDao(LibraryDocument.class);
				QueryBuilder<LibraryDocument, String> qb = bookInfo3Dao.queryBuilder();
				qb.orderBy("serialNo", true);
				qb.where().eq("SeriesId", seriesId);
				return qb.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return Collections.emptyList();
	}
	
	public List<String> getAllDocumentIds() {
		List<LibraryDocument> documents = getAllDocuments();
		List<String> ids = new ArrayList<String>(documents.size());
		for (LibraryDocument document: documents) {
			ids.add(document.getVolumeId());
		}
		
		return ids;
	}
	
	/**
	 * Matches rows whose Flags contain every bit of flag. For flag 4 the condition is (Flags & 4)
	 * = 4, so a row with Flags 6 matches and one with Flags 2 does not. Returns an empty list on
	 * error.
	 */
	public List<String> getDocumentIdsWithFlag(int flag) {
		List<LibraryDocument> documents = null;
		try {
			Dao<LibraryDocument,String> bookInfo3Dao = database.getDao(LibraryDocument.class);
			QueryBuilder<LibraryDocument, String> qb = bookInfo3Dao.queryBuilder();
			qb.where().raw("(Flags & " + String.valueOf(flag) + ") = " + String.valueOf(flag));
			documents = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (documents == null) documents = Collections.emptyList();
		List<String> ids = new ArrayList<String>(documents.size());
		for (LibraryDocument document: documents) {
			ids.add(document.getVolumeId());
		}
		return ids;
	}
	
	public List<String> getDocumentIdsInSeries(String seriesId) {
		List<LibraryDocument> documents = getSeriesDocuments(seriesId);
		List<String> ids = new ArrayList<String>(documents.size());
		for (LibraryDocument document: documents) {
			ids.add(document.getVolumeId());
		}
		
		return ids;
	}
	
	public boolean clearFlag(int flag) {
		try {
			Dao<LibraryDocument,String> documentDao = database.getDao(LibraryDocument.class);
			UpdateBuilder<LibraryDocument, String> ub = documentDao.updateBuilder();
			// Masks with the complement of flag on every document row, since there is no where
			// clause. For flag 4, ~4 is -5, and a row with Flags 6 becomes 6 & -5 = 2.
			ub.updateColumnExpression("Flags", "(Flags & " + String.valueOf(~flag) + ")");
			// update() returns the number of changed rows, which is never negative, so any run
			// without an exception returns true.
			return ub.update() >= 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public LibraryDocument getDocument(String id) {
		try {
			Dao<LibraryDocument,String> bookInfo3Dao = database.getDao(LibraryDocument.class);
			return bookInfo3Dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Picks the series' document with the newest ModifiedDate. The series must have at least one
	 * document, because the first row is used without a null check.
	 */
	public ArchiveInfo getLatestDocumentInfo(BookData series) {
		try {
			Dao<LibraryDocument,String> bookInfo3Dao = database.getDao(LibraryDocument.class);
			QueryBuilder<LibraryDocument, String> qb = bookInfo3Dao.queryBuilder();
			qb.orderBy("ModifiedDate", false).where().eq("SeriesId", series);
			return qb.queryForFirst().getArchiveInfo();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Creates the folder books/<seriesId> under FileUtil's books directory if it does not exist.
	 * Every lookup, even a read-only one, therefore leaves the folder in place.
	 */
	public File getDocumentsDir(String seriesId) {
		File documentsDir = FileUtil.getDirectory("books");

		documentsDir = new File(documentsDir.getAbsolutePath() + File.separator + seriesId);
		if (!documentsDir.exists()) {
			documentsDir.mkdirs();
		}

		return documentsDir;
	}

	/**
	 * The folder comes from the normalized series id and the file name from the full document id:
	 * .db for MBK and .pdf for every other format.
	 */
	public final File getDocumentFile(String documentId, DocFormat format) {
		String seriesId = BookIdUtils.normalizeId(documentId);
		File documentDir = getDocumentsDir(seriesId);
		return new File(documentDir.getAbsolutePath()+File.separator+documentId+(format==DocFormat.MBK?".db":".pdf"));
	}
	
	/**
	 * Runs three checks in order: the document row must exist (IllegalArgumentException), the file
	 * must exist (FileNotFoundException), and the stored series hash must equal the freshly
	 * computed one (IllegalAccessException). Only then is the path returned.
	 */
	public String getDocumentPath(String documentId, DocFormat format) throws FileNotFoundException, IllegalAccessException {
		LibraryDocument document = getDocument(documentId);
		if (document == null) {
			throw new IllegalArgumentException(MessageBuilder.concatTwo("no document was found in library correspond to document id: ", documentId));
		}
				
		File documentFile = getDocumentFile(document.getVolumeId(), format);
		if (!documentFile.exists()) {
			throw new FileNotFoundException(MessageBuilder.newBuilderOf("document source file was not found:").append(documentFile.getPath()).toString());
		}
		// verify hash
		String seriesId = BookIdUtils.normalizeId(documentId);
		BookData series = getSeries(seriesId);
		byte[] seriesHash = series.getHash();
		byte[] computeHash = CryptoUtil.getInstance().computeHash(seriesId);
		if (!Arrays.equals(seriesHash, computeHash)) {
			throw new IllegalAccessException(MessageBuilder.newBuilderOf("document source file was corrupted:").append(documentFile.getPath()).toString());
		}

		return documentFile.getPath();
	}
		
	/**
	 * Always opens the MBK (.db) file through getDocumentPath(), so it runs the same existence and
	 * hash checks.
	 */
	public Book openDocument(String documentId) throws FileNotFoundException, IllegalAccessException {
		String documentPath = getDocumentPath(documentId, DocFormat.MBK);
		return DocumentFactory.createDocument(context, documentPath, DefaultCodecFactory.getInstance());
	}

	/**
	 * Counts series rows, not documents; returns 0 on a query error.
	 */
	public int getBookCount() {
		try {
			Dao<BookData, String> seriesDao = database.getDao(BookData.class);

			return (int) seriesDao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * Returns the volume's comments that are not soft-removed, oldest first. On error it returns a
	 * new empty mutable list.
	 */
	public List<Comment> getCommentsForVolume(String volId) {
		try {
			Dao<Comment, String> dao = database.getDao(Comment.class);
			QueryBuilder<Comment, String> qb = dao.queryBuilder();
			qb.orderBy("CreateTime",true).where().eq("VolumeID", volId).and().ne("Status", EventChange.REMOVE);
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Despite the plural, this takes a series id and returns comments for all of that series'
	 * volumes. Unlike getCommentsForVolume(), it returns null on error.
	 */
	public List<Comment> getCommentsForVolumes(String seriesId) {
		try {
			List<String> volIds = getDocumentIdsInSeries(seriesId);
			Dao<Comment, String> dao = database.getDao(Comment.class);
			QueryBuilder<Comment, String> qb = dao.queryBuilder();
			qb.orderBy("CreateTime",true).where().in("VolumeID", volIds).and().ne("Status", EventChange.REMOVE);
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * createOrUpdate inserts or replaces by the comment's id. Returns the same object, or null on
	 * any exception.
	 */
	public Comment saveComment(Comment comment, boolean notifyChange){
		try {
			Dao<Comment, String> commentDao = database.getDao(Comment.class);
			commentDao.createOrUpdate(comment);
			if (notifyChange) {
				EventBus.getDefault().post(ResearchEvent.COMMENTS_CHANGE);
			}
			return comment;
		}catch (Exception e){
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Soft delete: the passed comment object itself is given REMOVE status and saved, so the
	 * caller's instance changes too.
	 */
	public boolean removeComment(Comment comment, boolean notifyChange){
		try {
			Dao<Comment, String> commentDao = database.getDao(Comment.class);
			comment.setStatus(EventChange.REMOVE);
			commentDao.createOrUpdate(comment);
			if (notifyChange) {
				EventBus.getDefault().post(ResearchEvent.COMMENTS_CHANGE);
			}
			return true;
		}catch (SQLException e){
			e.printStackTrace();
		}
		return false;

	}
	
	/**
	 * Returns null both for an unknown id and on a query error.
	 */
	public BookData getSeries(String id) {
		try {
			Dao<BookData, String> seriesDao = database.getDao(BookData.class);
			BookData series = seriesDao.queryForId(id);
			
			return series;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Finds the shelf titled FAVORITE_BOOK and creates it on first use, so callers get a shelf
	 * unless the database calls fail, in which case the result is null.
	 */
	public Shelf getFavoriteShelf() {
		openDatabase();
		Shelf shelf = null;
		try {
			Dao<Shelf,Integer> shelfDao = database.getDao(Shelf.class);
			QueryBuilder<Shelf, Integer> qb = shelfDao.queryBuilder();
			qb.where().eq("Title", "FAVORITE_BOOK");
			shelf = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (shelf == null) {
			try {
				Dao<Shelf,Integer> shelfDao = database.getDao(Shelf.class);
				shelf = shelfDao.createIfNotExists(new Shelf("FAVORITE_BOOK"));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return shelf;
	}
	
	public Shelf getShelf(int shelfId) {
		Shelf shelf = null;
		try {
			Dao<Shelf,Integer> shelfDao = database.getDao(Shelf.class);
			shelf = shelfDao.queryForId(shelfId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return shelf;
	}

	/**
	 * MBK outlines come from the opened book. PBK outlines come from MuPDF and are wrapped in a
	 * root node built at level 0. Returns null when the PDF cannot be opened, the password is
	 * rejected, or the format is neither of the two.
	 */
	public BookTree getOutline(ArchiveInfo documentInfo, DocFormat format) throws FileNotFoundException, IllegalAccessException {
		switch (format) {
			case MBK:
				return openDocument(documentInfo.getId()).getOutlineTree();
			case PBK: {
				OutlineHelper.PdfOutline.Node root = null;
				String documentPath = getDocumentPath(documentInfo.getId(), format);
				try {
					MuPDFCore core = MuPDFCore.openDocument(context, documentPath, null, null);
					// protected documents are opened with the password kept for this document
					if (core != null && (!core.needsPassword() || core.authenticatePassword(CryptoUtil.getInstance().keyProvider.getDocumentPassword(documentInfo.getId())))) {
						OutlineHelper.PdfOutline outline = new OutlineHelper.PdfOutline(documentInfo, core.getOutline());
						root = outline.new Node(0, null);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return root;
			}
			default:
				return null;
		}
	}
	
 	/**
 	 * Prefers <id>.jpg and falls back to <id>.valrito.jpg. The fallback URI is returned even if that
 	 * file does not exist either.
 	 */
 	public String getCoverUri(String documentId) {
		// The folder name here is the document id itself, not the normalized series id used by
		// getDocumentFile(). An empty or null id returns null.
		if (!StringUtils.isEmpty(documentId)) {
			File cover = new File(getDocumentsDir(documentId).getAbsolutePath() + File.separator + documentId + ".jpg");
			if (!cover.exists()) cover = new File(getDocumentsDir(documentId).getAbsolutePath() + File.separator + documentId + ".valrito.jpg");
			return Uri.fromFile(cover).toString();
		}
		
		return null;
	}
	
}
