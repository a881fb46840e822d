/*
 * Runs in the background: it stops everything that holds files in the storage folder, copies the
 * folder's entries to the new folder, switches the preference, then deletes the old entries.
 * onPostExecute reports the outcome on the settings screen. The copy must finish before the
 * preference changes, so a failed copy leaves the old folder in use.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.IndexManager;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.noorreader.settings.SettingsPreferenceFragment;

/**
 * Moves the library (its database, the books and the search index) to another storage folder and
 * makes that folder the storage folder. On a failure the copies are removed and nothing changes.
 */
public class StorageChangeTask extends AsyncTask<Void, Void, Boolean> {
    /** What the storage folder holds, by name. */
    public static final String[] CONTENTS = {"library.db", "books", "index", "index_log"};

    public final SettingsPreferenceFragment fragment;
    public final String newDirPath;
    public ProgressDialog progressDialog;

    public StorageChangeTask(SettingsPreferenceFragment fragment, String newDirPath) {
        this.fragment = fragment;
        this.newDirPath = newDirPath;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File from = new File(Configuration.getInstance().getStorageDirectoryPath());
        File to = new File(newDirPath);
        // Downloads, open documents, indexing, the index and the formatter are all stopped first,
        // so that no file is written while it is being copied.
        DownloadManager.getInstance().cancelAll();
        ReaderApp.closeStaleDocuments();
        // the search index, closed as resetSearchIndex closes it but kept
        IndexManager.getInstance().cancelAll();
        Indexer.close();
        Formatter.reset();
        // closed as it is (closeDatabase would clear it first); the next use opens the new folder's
        LibraryDataProvider library = LibraryDataProvider.getInstance();
        // The close and the reset to null happen under the provider's lock, as one step for any
        // code that locks the same object.
        synchronized (library) {
            library.database.close();
            library.database = null;
        }
        try {
            for (String name : CONTENTS) {
                File source = new File(from, name);
                // Entries missing in the old folder are skipped, so a library without an index
                // still moves.
                if (source.exists()) {
                    copy(source, new File(to, name));
                }
            }
        } catch (IOException e) {
            // Any IOException removes all four names from the new folder, including those copied
            // before the failure, and the preference stays unchanged.
            for (String name : CONTENTS) {
                FileUtil.delete(new File(to, name));
            }
            return false;
        }
        // The preference switches only after every copy has succeeded, and the old entries are
        // deleted only after that.
        Configuration.getInstance().putPreferenceByKey(ConfigKey.STORAGE_DIRECTORY, newDirPath);
        for (String name : CONTENTS) {
            ReaderApp.deleteFile(new File(from, name), true);
        }
        return true;
    }

    /** Copies a file, or a folder with everything in it. */
    public static void copy(File source, File target) throws IOException {
        // For a folder, the target folder is created if missing and the children are copied one by
        // one, recursing into subfolders.
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target);
            }
            File[] children = source.listFiles();
            // listFiles returns null on an I/O error; such a folder is copied empty.
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(target, child.getName()));
                }
            }
            return;
        }
        // Both streams are closed by try-with-resources, and an existing target file is
        // overwritten.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean moved) {
        // The dialog is dismissed even when the fragment has gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A detached fragment has no activity for the toast or the preference, so nothing is
        // shown.
        if (!fragment.isAdded()) {
            return;
        }
        if (moved) {
            fragment.storagePreference.setSummary(newDirPath);
            ToastFactory.getInstance().makeText(fragment.getActivity(), R.string.move_data_done).show();
        } else {
            ToastFactory.getInstance().makeText(fragment.getActivity(), R.string.move_data_failed).show();
        }
    }
}
