package org.valrito.noorreader;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.shadows.ShadowStatFs;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;

import unnamed.ArchiveInfo;

/**
 * The sample books of src/test/resources/books (archives signed for the run): their
 * files, and their import into the library the way the import job does it.
 */
public final class TestBooks {
    private TestBooks() {
    }

    /** The archive of the volume (e.g. "1003_2"), copied to a file of the app's cache folder. */
    public static File archive(String docId) throws Exception {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), docId + ".nbk");
        try (InputStream in = TestBooks.class.getResourceAsStream("/books/" + docId + ".nbk")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Gives the app's storage folder free space, as a device has (Robolectric reports none). */
    public static void registerStorage() {
        ShadowStatFs.registerStats(Configuration.getInstance().getStorageDirectoryPath(), 100000, 50000, 50000);
    }

    /** Puts the volume into the library: LibraryDataProvider.importBook on its archive. */
    public static ArchiveInfo importBook(String docId) throws Exception {
        registerStorage();
        return LibraryDataProvider.getInstance().importBook(archive(docId).getAbsolutePath());
    }
}
