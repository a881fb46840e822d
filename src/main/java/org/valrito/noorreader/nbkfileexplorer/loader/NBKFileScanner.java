package org.valrito.noorreader.nbkfileexplorer.loader;

import android.content.Context;
import android.os.Environment;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;

import unnamed.ArchiveInfo;
import unnamed.ArchiveVerifier;
import unnamed.BookIdUtils;
import unnamed.LicenseInfo;
import unnamed.LoaderResult;
import unnamed.MultiMap;

/**
 * Looks through the device storage for book archives (*.nbk) and sorts the valid ones into those
 * the account holds a licence for (ready to import) and those it must buy first. The last result
 * stays in cache, which belongs to the current account.
 */
public class NBKFileScanner extends AsyncTaskLoader<MultiMap<NBKFileScanner.Category, NBKFileScanner.BookFile>> {
    public static final String EXTENSION = ".nbk";
    public static final int MAX_DEPTH = 6;

    public static MultiMap<Category, BookFile> cache;

    public enum Category {
        TO_BUY(R.string.explorer_to_buy),
        READY_TO_IMPORT(R.string.explorer_ready_to_import);

        private final int titleRes;

        Category(int titleRes) {
            this.titleRes = titleRes;
        }

        public String getTitle() {
            return ReaderApp.appContext.getString(titleRes);
        }
    }

    /** A book archive found on the device. */
    public static class BookFile {
        public final File file;
        public final String id;
        public final String title;

        public BookFile(File file, String id, String title) {
            this.file = file;
            this.id = id;
            this.title = title;
        }
    }

    public NBKFileScanner(Context context) {
        super(context);
    }

    @Override
    public MultiMap<Category, BookFile> loadInBackground() {
        Set<String> licensed = new HashSet<>();
        try {
            LoaderResult<LicenseInfo> licenses = StoreService.getInstance().fetchLicenses();
            if (licenses != null && !licenses.isFailed() && licenses.getData() != null) {
                for (LicenseInfo license : licenses.getData()) {
                    licensed.add(license.getBookId());
                }
            }
        } catch (Exception e) {
            // the licences cannot be read now: every book counts as one to buy
        }
        MultiMap<Category, BookFile> result = new MultiMap<>();
        result.put(Category.TO_BUY, new ArrayList<BookFile>());
        result.put(Category.READY_TO_IMPORT, new ArrayList<BookFile>());
        scan(Environment.getExternalStorageDirectory(), 0, licensed, result);
        synchronized (NBKFileScanner.class) {
            cache = result;
        }
        return result;
    }

    public final void scan(File dir, int depth, Set<String> licensed, MultiMap<Category, BookFile> result) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null || isLoadInBackgroundCanceled()) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (depth < MAX_DEPTH && !file.getName().startsWith(".")) {
                    scan(file, depth + 1, licensed, result);
                }
            } else if (file.getName().toLowerCase().endsWith(EXTENSION)) {
                try {
                    ArchiveInfo info = new ArchiveVerifier(getContext(), file.getAbsolutePath()).getArchiveInfo();
                    BookFile book = new BookFile(file, info.getId(), info.getBookInfo().getTitle(TitleType.MAIN));
                    result.add(licensed.contains(BookIdUtils.getSeriesId(book.id)) ? Category.READY_TO_IMPORT : Category.TO_BUY, book);
                } catch (Exception e) {
                    // not a valid archive: not listed
                }
            }
        }
    }
}
