/*
 * Keeps one shared search index open behind a lazily created Indexer and routes every add, delete,
 * commit, merge and rollback through it. Each operation first calls ensureOpen, which sets up
 * logging and either creates or opens the index in the directory FileUtil resolves for "index".
 * addDocument only stages a document, and commit must follow before it is stored, whereas
 * removeDocument commits straight away. close drops the helper, and the next operation opens it
 * again. Failures come back as false from every method except addDocument, which throws.
 */
package org.valrito.noorreader.search.service;

import java.io.File;

import org.valrito.nse.client.retrieve.Query;
import org.valrito.nse.common.IndexHelper;

import unnamed.FileUtil;
import unnamed.LogSetup;
import unnamed.OfflineConfig;
import unnamed.SearchDocument;

public class Indexer {
    /**
     * Assigned only by getInstance. close leaves it set, so later calls reuse the same object with
     * a new helper.
     */
    public static Indexer instance;

    public IndexHelper indexHelper;

    /**
     * Any exception is swallowed, including the NullPointerException raised when no instance or no
     * open helper exists. In that case nothing changes.
     */
    public static synchronized void close() {
        try {
            instance.indexHelper.closeIndex();
            instance.indexHelper = null;
        } catch (Exception e) {
        }
    }

    public static synchronized Indexer getInstance() {
        if (instance == null) {
            instance = new Indexer();
        }
        return instance;
    }

    public synchronized void addDocument(String contentIndex, String contentType, String contentUniqueId,
                                         String text) throws Exception {
        ensureOpen();
        SearchDocument doc = new SearchDocument();
        // doc_id and doc_id_facet both hold contentIndex. removeDocument matches documents on
        // doc_id.
        doc.doc_id.set(contentIndex);
        doc.doc_id_facet.set(contentIndex);
        doc.item_id.set(contentUniqueId);
        doc.story_type.set(contentType);
        doc.content.set(text);
        // Nothing is committed here, so the document is not stored until commit() is called.
        indexHelper.addDocument(doc);
    }

    public synchronized boolean commit() {
        try {
            ensureOpen();
            indexHelper.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized boolean removeDocument(String contentIndex) {
        try {
            ensureOpen();
            // For contentIndex "42" the required clause is "doc_id:42". Every matching document is
            // deleted and then committed at once.
            Query query = Query.create(SearchDocument.class).addRequired("doc_id:" + contentIndex);
            indexHelper.deleteDocuments(query);
            indexHelper.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean mergeIndex(String path) {
        try {
            ensureOpen();
            // The index at path is opened as a second helper, and its contents are merged into the
            // open index.
            IndexHelper indexHelper2 = new IndexHelper(new OfflineConfig(path));
            indexHelper.mergeFrom(indexHelper2);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final synchronized boolean ensureOpen() {
        try {
            if (indexHelper == null) {
                // Logging is set up only when a helper is first created, not on every call.
                LogSetup.setup(FileUtil.getFile("index_log").getAbsolutePath(), 1);
                File dir = FileUtil.getFile("index");
                // An empty index directory needs a fresh index to be created
                if (dir.listFiles().length == 0) {
                    indexHelper = IndexHelper.create(new OfflineConfig(dir.getAbsolutePath()));
                } else {
                    indexHelper = new IndexHelper(new OfflineConfig(dir.getAbsolutePath()));
                }
            }
            // This runs on every call, even when the helper already existed, so each caller gets a
            // writer.
            indexHelper.ensureWriterOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true whenever a helper exists, even if ensureWriterOpen threw just above.
        return indexHelper != null;
    }

    public synchronized boolean optimize() {
        try {
            ensureOpen();
            // The result only shows whether rollback threw.
            indexHelper.rollback();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public enum BookIndexStatus {
        Indexed, Not_Indexed, Error
    }
}
