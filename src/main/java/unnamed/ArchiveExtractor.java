package unnamed;

import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * Imports one book archive into the library: verifies it, unpacks its files and records the
 * document. Its listener hears of the archive, by name (the archive's path), when it has been
 * processed and how that ended.
 */
public class ArchiveExtractor implements Runnable {

    public interface Listener {
        /** The archive name has been processed, whatever the outcome. */
        void onFileProgress(String name);

        void onComplete(String name, ArchiveInfo archiveInfo);

        void onError(String name, Exception e);

        void onCancel(String name);
    }

    public final String name;
    public Listener listener;
    public volatile boolean cancelled;

    public ArchiveExtractor(String archivePath) {
        this.name = archivePath;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        ArchiveInfo info = null;
        Exception error = null;
        try {
            info = LibraryDataProvider.getInstance().importBook(name);
        } catch (Exception e) {
            error = e;
        }
        listener.onFileProgress(name);
        if (cancelled) {
            listener.onCancel(name);
        } else if (error != null) {
            listener.onError(name, error);
        } else {
            listener.onComplete(name, info);
        }
    }
}
