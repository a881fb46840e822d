/*
 * Gives tests the sample archives from the test resources and puts them into the library. archive
 * copies a resource into the app's cache folder. importBook gives the storage folder free space,
 * imports the copy through LibraryDataProvider, then sets the ownership of the book's series and
 * writes it back through the database DAO.
 */
package org.valrito.noorreader;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.shadows.ShadowStatFs;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;

import unnamed.ArchiveInfo;
import unnamed.BookData;

/**
 * The sample books of src/test/resources/books (archives signed for the run): their
 * files, and their import into the library the way the import job does it.
 */
public final class TestBooks {
    private TestBooks() {
    }

    /** The archive of the volume (e.g. "1003_2"), copied to a file of the app's cache folder. */
    public static File archive(String docId) throws Exception {
        // For docId "1003_2" the copy is <cache>/1003_2.nbk, read from /books/1003_2.nbk.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), docId + ".nbk");
        // A missing resource gives a null stream, and Files.copy then throws NullPointerException.
        try (InputStream in = TestBooks.class.getResourceAsStream("/books/" + docId + ".nbk")) {
            // REPLACE_EXISTING lets a test copy the same volume more than once.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Gives the app's storage folder free space, as a device has (Robolectric reports none). */
    public static void registerStorage() {
        // Registers 100000 blocks for the storage path, 50000 of them free and available.
        ShadowStatFs.registerStats(Configuration.getInstance().getStorageDirectoryPath(), 100000, 50000, 50000);
    }

    /** Puts the volume into the library as a bought book (PURCHASED). */
    public static ArchiveInfo importBook(String docId) throws Exception {
        return importBook(docId, Ownership.PURCHASED);
    }

    /**
     * Puts the volume into the library as the import job leaves it: LibraryDataProvider.importBook
     * on its archive, then its series takes the ownership that the book service's record gives.
     */
    public static ArchiveInfo importBook(String docId, Ownership ownership) throws Exception {
        // Registered before the import, so the storage folder reports free space while the import
        // runs.
        registerStorage();
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        ArchiveInfo info = provider.importBook(archive(docId).getAbsolutePath());
        BookData series = provider.getSeries(info.getBookInfo().getBookId());
        series.setOwnership(ownership);
        // setOwnership changes only the object in memory. This update is what stores it.
        provider.database.getDao(BookData.class).update(series);
        return info;
    }
}
