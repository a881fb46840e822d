/*
 * Only declares the Listener callbacks. Every callback names its archive by the same string, and
 * onComplete also carries the parsed ArchiveInfo.
 */
package unnamed;

/**
 * The import of one book archive into the library, as its listeners hear of it by name (the
 * archive's path): ImportState runs it and reports through ExtractionManager.
 */
public class ArchiveExtractor {

    public interface Listener {
        /** The archive name has been processed, whatever the outcome. */
        void onFileProgress(String name);

        void onComplete(String name, ArchiveInfo archiveInfo);

        /**
         * Receives the exception the import of name ended with.
         */
        void onError(String name, Exception e);

        void onCancel(String name);
    }
}
