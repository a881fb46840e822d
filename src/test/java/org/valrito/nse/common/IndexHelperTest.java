/*
 * Tests IndexHelper's Lucene index as writes, commits, rollbacks, merges and searches take turns.
 * A search sees the documents written before it, and the next search releases the reader of the
 * one before. The writer keeps working after a commit with no writes, a rollback and a merge from
 * another index. An int field marked as a facet can be indexed and committed. document builds a
 * searchable text document, and find runs a query limited to the content field and returns the
 * sorted ids of its hits.
 */
package org.valrito.nse.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.valrito.nse.client.retrieve.Query;
import org.valrito.nse.common.Document.AbstractDocument;
import org.valrito.nse.common.Document.IntField;

import unnamed.OfflineConfig;
import unnamed.SearchDocument;
import unnamed.SearchField;
import unnamed.SearchPage;

/** The search index's writes and searches taking turns, as the indexer and the library search use it. */
public class IndexHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A document with a numeric facet. */
    public static class NumberedDocument extends AbstractDocument {
        @SearchField(fieldName = "number", facet = true)
        public IntField number;

        public NumberedDocument() throws Exception {
            super();
        }
    }

    static SearchDocument document(String docId, String text) throws Exception {
        SearchDocument doc = new SearchDocument();
        doc.doc_id.set(docId);
        doc.doc_id_facet.set(docId);
        doc.item_id.set("1");
        doc.story_type.set("text");
        doc.content.set(text);
        return doc;
    }

    /** The ids of the documents whose content holds the words, as the reader's search finds them. */
    static List<String> find(IndexHelper index, String words) throws Exception {
        Query query = Query.create(SearchDocument.class);
        query.searchText(words);
        query.restrictFields("content");
        List<String> docIds = new ArrayList<>();
        // Only the first ten hits are read; each test indexes fewer documents than that.
        for (SearchPage.Hit hit : index.setQuery(query).searchRange(0, 10).hits) {
            docIds.add(String.valueOf(((SearchDocument) hit.document).doc_id.getValue()));
        }
        // Sorting makes the comparison independent of the order in which hits are scored.
        Collections.sort(docIds);
        return docIds;
    }

    IndexHelper create(String name) throws Exception {
        // Each index lives in its own named folder under the temporary folder, which the rule
        // deletes after the test.
        return IndexHelper.create(new OfflineConfig(folder.newFolder(name).getPath()));
    }

    @Test
    public void aSearchSeesTheWritesBeforeItAndWritingGoesOnAfterIt() throws Exception {
        IndexHelper index = create("index");
        index.addDocument(document("1", "alphabet"));
        // No commit precedes this search, yet it finds document 1.
        assertEquals(List.of("1"), find(index, "alphabet"));
        // The reader the first search used, kept to check after the next search.
        DirectoryReader first = index.handles.reader;
        assertEquals(List.of("1"), find(index, "alphabet"));
        // A reference count of 0 means the DirectoryReader is closed, so the second search
        // released the first search's reader.
        assertEquals("the first search's reader is closed", 0, first.getRefCount());

        index.addDocument(document("2", "alphabet valley"));
        index.commit();
        // Document 2 also contains alphabet, so both ids match after the commit.
        assertEquals(List.of("1", "2"), find(index, "alphabet"));
    }

    @Test
    public void theWriterOpensAgainAfterACommitWithoutWritesARollbackOrAMerge() throws Exception {
        IndexHelper other = create("other");
        other.addDocument(document("3", "valley"));
        // The other index is closed before it is merged into the new one.
        other.closeIndex();

        IndexHelper index = create("index");
        // A commit with nothing written; the writer must still accept the next document.
        index.commit();
        index.addDocument(document("1", "alphabet"));
        // The rollback discards document 1, so only document 2 matches alphabet below.
        index.rollback();
        index.addDocument(document("2", "alphabet"));
        index.mergeFrom(other);
        index.addDocument(document("4", "valley"));
        index.commit();
        assertEquals(List.of("2"), find(index, "alphabet"));
        // Document 3 comes from the merged index and document 4 was added after the merge; both
        // contain valley.
        assertEquals(List.of("3", "4"), find(index, "valley"));
    }

    @Test
    public void aNumericFieldCanBeAFacet() throws Exception {
        IndexHelper index = create("index");
        NumberedDocument doc = new NumberedDocument();
        doc.number.set(7);
        index.addDocument(doc);
        index.commit();
        // A separate reader opened on the index folder counts the one committed document holding
        // the facet field.
        assertEquals(1, DirectoryReader.open(FSDirectory.open(new File(index.directoryConfig.getPath()))).numDocs());
    }
}
