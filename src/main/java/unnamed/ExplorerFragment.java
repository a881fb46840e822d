/*
 * Fills one explorer tab from the scanner's cached result, or from a fresh background scan when
 * there is no cache, and keeps the list filtered by the current search words. show does the
 * filtering, hands the matching files to the FileList adapter and observes each file's book, so
 * state changes redraw the rows on the main thread. Taps and bulk imports go through importFile,
 * which fills in the book's context and starts an ImportState. In other categories a tap opens the
 * book's detail instead.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorer;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;

/**
 * One tab of the file explorer: the book files of one category (argument "category") from the
 * last scan, narrowed by the search query. Tapping a file ready to import imports it into the
 * library; tapping one to buy opens the book in the store.
 */
public class ExplorerFragment extends Fragment implements NBKFileExplorer {
    public final FileList fileList = new FileList();
    /**
     * currentStateListener and itemHighlighter are copied into fileList in onCreate, so they must
     * be set before then; later changes do not reach the list.
     */
    public FileList.CurrentStateListener currentStateListener;
    public ItemListener itemHighlighter;
    public NBKFileScanner.Category category;
    public NBKFileScanner scanner;
    public RecyclerView recyclerView;
    public String query = "";
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The books this tab observes now, kept so that stopObserving can detach bookObserver from
     * exactly these books.
     */
    public final List<BookContext> observedBooks = new ArrayList<>();

    /** Redraws the rows when a listed book's state changes. */
    public final BookContextObserver bookObserver = new BookContextObserver() {
        @Override
        public void onContextChanged(BookContext bookContext, Change change) {
            // Posting to the main looper makes the adapter refresh run on the main thread,
            // whichever thread reports the change.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fileList.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab needs its category argument; without arguments, getArguments returns null and
        // this line throws.
        category = (NBKFileScanner.Category) getArguments().getSerializable("category");
        fileList.stateListener = currentStateListener;
        fileList.highlighter = itemHighlighter;
        fileList.selectedColor = ContextCompat.getColor(getContext(), R.color.accent);
        fileList.clickListener = new FileList.OnFileClickListener() {
            @Override
            public void onFileClick(NBKFileScanner.BookFile file) {
                if (category == NBKFileScanner.Category.READY_TO_IMPORT) {
                    importFile(file);
                } else {
                    // For other categories the file id is turned into its series id, and the book
                    // detail for that id is opened.
                    LibraryViewUtils.openBookDetail(getContext(), BookIdUtils.getSeriesId(file.id), 0);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(fileList);
        refresh();
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the books would keep a reference to bookObserver after the fragment is
        // gone.
        stopObserving();
        if (scanner != null) {
            scanner.cancelLoad();
        }
    }

    @Override
    public int getTotalCount() {
        return fileList.getItemCount();
    }

    @Override
    public int getSelectedCount() {
        return fileList.getSelectedCount();
    }

    /** Shows the last scan's files, scanning first when there is none. */
    @Override
    public void refresh() {
        MultiMap<NBKFileScanner.Category, NBKFileScanner.BookFile> result = NBKFileScanner.cache;
        if (result != null) {
            show(result);
        } else if (getContext() != null && scanner == null) {
            scanner = new NBKFileScanner(getContext());
            scanner.registerListener(scanner.getId(), new Loader.OnLoadCompleteListener<MultiMap<NBKFileScanner.Category, NBKFileScanner.BookFile>>() {
                @Override
                public void onLoadComplete(Loader<MultiMap<NBKFileScanner.Category, NBKFileScanner.BookFile>> loader,
                                           MultiMap<NBKFileScanner.Category, NBKFileScanner.BookFile> data) {
                    // The listener removes itself and clears scanner, so the next refresh can
                    // start a new scan when there is still no cache.
                    loader.unregisterListener(this);
                    scanner = null;
                    show(data);
                }
            });
            scanner.forceLoad();
        }
    }

    @Override
    public void discardSelection() {
        fileList.clearSelection();
    }

    @Override
    public void applySearchQuery(String query) {
        this.query = query != null ? query : "";
        refresh();
    }

    @Override
    public FileList getCurrentList() {
        return fileList;
    }

    /**
     * Lists the files of this tab's category that match the query: every word must occur in the
     * title or the path, and a word after NOT must not; AND only joins words.
     */
    public final void show(MultiMap<NBKFileScanner.Category, NBKFileScanner.BookFile> result) {
        List<NBKFileScanner.BookFile> shown = new ArrayList<>();
        List<NBKFileScanner.BookFile> files = result != null ? result.get(category) : null;
        if (files != null) {
            // Trimming first keeps a leading blank from producing an empty first word. An empty
            // query yields one empty word, which matches skips, so every file is shown.
            String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
            for (NBKFileScanner.BookFile file : files) {
                if (matches(file, words)) {
                    shown.add(file);
                }
            }
        }
        // Observers from the previous listing are removed first, so repeated refreshes do not pile
        // up observers on the same books.
        stopObserving();
        BookService service = ReaderApp.getBookService();
        if (service != null) {
            for (NBKFileScanner.BookFile file : shown) {
                BookContext book = service.getBookContext(file.id);
                if (book != null) {
                    book.addObserver(bookObserver);
                    observedBooks.add(book);
                }
            }
        }
        fileList.setFiles(shown);
    }

    public static boolean matches(NBKFileScanner.BookFile file, String[] words) {
        String text = (file.title + " " + file.file.getAbsolutePath()).toLowerCase(Locale.ROOT);
        boolean not = false;
        for (String word : words) {
            // Empty words and the word and are skipped without clearing a pending not, so "not and
            // bar" still negates bar.
            if (word.isEmpty() || word.equals("and")) {
                continue;
            }
            if (word.equals("not")) {
                not = true;
                continue;
            }
            // With not pending, a hit fails the file; otherwise a miss does. For the words foo not
            // bar, a file whose title and path contain foo but not bar passes, while one
            // containing both fails.
            if (text.contains(word) == not) {
                return false;
            }
            // not applies to a single word only; a trailing not with no word after it has no
            // effect.
            not = false;
        }
        return true;
    }

    /** Imports the file, bought as its licence says, into the library; the row shows progress until it is done. */
    public final void importFile(NBKFileScanner.BookFile file) {
        BookService service = ReaderApp.getBookService();
        BookContext book = service != null ? service.getBookContext(file.id) : null;
        if (book == null) {
            return;
        }
        book.setTitle(file.title);
        book.setUri(file.file.getAbsolutePath());
        book.setOwnership(Ownership.PURCHASED);
        ImportState state = new ImportState();
        // Title, path and ownership are set before the state is installed and started.
        book.setState(state);
        state.start();
    }

    /** Imports every selected file and ends the selection. */
    public final void importSelected() {
        // Only the ready-to-import tab imports; in other tabs this just clears the selection.
        if (category == NBKFileScanner.Category.READY_TO_IMPORT) {
            for (NBKFileScanner.BookFile file : fileList.getSelectedFiles()) {
                importFile(file);
            }
        }
        discardSelection();
    }

    public final void stopObserving() {
        for (BookContext book : observedBooks) {
            book.removeObserver(bookObserver);
        }
        observedBooks.clear();
    }
}
