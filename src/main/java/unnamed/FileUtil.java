/*
 * Static helpers that resolve folders under three roots: the storage folder and data folder from
 * Configuration, and the Android cache. Each folder getter creates a missing folder with mkdirs
 * and returns the File without checking that creation worked. The delete helpers remove whole
 * trees, either directly or on a new thread. context must be set before the cache and storage-list
 * methods are used, since they call it directly.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.app.Configuration;

/**
 * The app's folders (under the chosen storage folder, the data folder and the cache) and the
 * deletion of files and folder trees.
 */
public class FileUtil {
    /** The application context; ReaderApp sets it as it starts. */
    public static Context context;

    /** The storage folder that holds the library, the books and the search index. */
    public static String getStorageDir() {
        // Read on every call, so after the storage folder changes in Configuration, every later
        // path follows it.
        return Configuration.getInstance().getStorageDirectoryPath();
    }

    /** A folder under the storage folder, created when missing. */
    public static File getFile(String name) {
        return getDirectory(name);
    }

    /** A folder under the storage folder, created when missing. */
    public static File getDirectory(String name) {
        // name may hold separators, for example "books/tmp"; mkdirs then creates the intermediate
        // folders too.
        File dir = new File(getStorageDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getSubDirectory(String name) {
        // Same as getDirectory, as are getFile and ensureDirectory; all of them create the folder.
        return getDirectory(name);
    }

    public static File ensureDirectory(String name) {
        return getDirectory(name);
    }

    public static File getDataDirectory() {
        return Configuration.getInstance().getDataDirectory();
    }

    /** A folder under the data folder, created when missing. */
    public static File getDataDir(String name) {
        File dir = new File(getDataDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The cache: the external cache folder when there is one, else the internal one. */
    public static File getCacheDirectory() {
        // getExternalCacheDir returns null when external storage isn't available, so the internal
        // cache is used instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A folder under the cache for downloads, created when missing. */
    public static File getDownloadDir(String name) {
        File dir = new File(getCacheDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The folders that can hold the app's data: the internal files folder and each external one. */
    public static List<File> getStorageDirectories() {
        List<File> dirs = new ArrayList<>();
        // The internal files folder always comes first in the list.
        dirs.add(context.getFilesDir());
        File[] external = context.getExternalFilesDirs(null);
        if (external != null) {
            for (File dir : external) {
                // getExternalFilesDirs can hold null for a volume that is unavailable; contains
                // compares paths, so a folder listed twice is kept once.
                if (dir != null && !dirs.contains(dir)) {
                    dirs.add(dir);
                }
            }
        }
        return dirs;
    }

    /** The name a file takes while it waits to be deleted in the background. */
    public static File getTrashFile(File file) {
        // Only builds the name, for example /x/book.nbk becomes /x/book.nbk.trash; nothing is
        // renamed here.
        return new File(file.getParentFile(), file.getName() + ".trash");
    }

    /** Deletes a file or a whole folder tree; false when something stays. */
    public static boolean delete(File file) {
        // A null or already missing file counts as deleted.
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles returns null for a plain file, so a file goes straight to the final delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; a child that stays keeps the folder non-empty, so the
                // folder's own delete then reports false.
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteRecursively(File file) {
        return delete(file);
    }

    /** Deletes a file or folder tree on a background thread. */
    public static void deleteAsync(final File file) {
        // Starts a new thread for each call and reports nothing back, so a failed delete goes
        // unnoticed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete(file);
            }
        }).start();
    }
}
