/*
 * Owns one Lucene IndexWriter over the given Directory; each method forwards to the writer and
 * lets its IOException propagate. The writer opens in the constructor, so an index that cannot be
 * opened makes construction fail.
 */
package unnamed;

import java.io.IOException;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.store.Directory;

/**
 * The index writer of an IndexHelper, with an open check callers can reach.
 */
public class WriterHandle {

    public final IndexWriter writer;

    public WriterHandle(Directory directory, IndexWriterConfig config) throws IOException {
        writer = new IndexWriter(directory, config);
    }

    /**
     * Throws AlreadyClosedException once the writer is closed or rolled back.
     */
    public void ensureOpen() {
        // Called only for the open check inside IndexWriter.getConfig; the returned config is
        // discarded.
        writer.getConfig();
    }

    public void addDocument(Iterable<? extends IndexableField> doc) throws IOException {
        writer.addDocument(doc);
    }

    public void deleteDocuments(org.apache.lucene.search.Query query) throws IOException {
        writer.deleteDocuments(query);
    }

    public void commit() throws IOException {
        writer.commit();
    }

    /**
     * With doWait true the call blocks until the merges finish; with false it returns once they
     * have started.
     */
    public void forceMergeDeletes(boolean doWait) throws IOException {
        writer.forceMergeDeletes(doWait);
    }

    public void rollback() throws IOException {
        // Discards every change since the last commit.
        writer.rollback();
    }

    public void close() throws IOException {
        writer.close();
    }
}
