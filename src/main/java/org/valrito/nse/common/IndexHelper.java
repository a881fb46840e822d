/*
 * Wraps one Lucene index directory and switches between a writer and a reader with searcher,
 * tracked as FIRST_USE, READ or WRITE. addDocument and deleteDocuments move to WRITE. setQuery
 * moves to READ, first committing and closing the writer so searches see earlier writes.
 * searchRange and getFacets then run the stored Query against that reader, with the filter group
 * when one is set. Documents are converted field by field from AbstractDocument by exact field
 * class, and facet values go in as sorted-set doc values through FacetsConfig. create and
 * mergeFrom work only with an OfflineConfig and throw for any other configuration class.
 */
package org.valrito.nse.common;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.facet.FacetResult;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.LabelAndValue;
import org.apache.lucene.facet.sortedset.DefaultSortedSetDocValuesReaderState;
import org.apache.lucene.facet.sortedset.SortedSetDocValuesFacetCounts;
import org.apache.lucene.facet.sortedset.SortedSetDocValuesFacetField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryTermScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.valrito.nse.client.retrieve.Query;
import org.valrito.nse.common.Document.AbstractDocument;
import org.valrito.nse.common.Document.AbstractField;
import org.valrito.nse.common.Document.DateField;
import org.valrito.nse.common.Document.DoubleField;
import org.valrito.nse.common.Document.FloatField;
import org.valrito.nse.common.Document.IntField;
import org.valrito.nse.common.Document.LongField;
import org.valrito.nse.common.Document.StringField;
import org.valrito.nse.common.Document.TextField;

import unnamed.AnalyzerFactory;
import unnamed.DirectoryConfig;
import unnamed.FilterGroup;
import unnamed.FilterItem;
import unnamed.MergePlan;
import unnamed.MessageBuilder;
import unnamed.OfflineConfig;
import unnamed.OnlineConfig;
import unnamed.SearchCancelledException;
import unnamed.SearchPage;
import unnamed.SearchResult;
import unnamed.WriterHandle;

public class IndexHelper {

    /**
     * The class test is exact, so a subclass of OfflineConfig also throws. Opening a writer in
     * CREATE mode and closing it right away leaves an empty index at the path, replacing any index
     * there, before the helper is built.
     */
    public static IndexHelper create(DirectoryConfig config) throws IOException {
        IndexHelper ih;
        if (config.getClass() == OfflineConfig.class) {
            AnalyzerFactory af = new AnalyzerFactory();
            FSDirectory dir = FSDirectory.open(new File(OfflineConfig.class.cast(config).path));
            Analyzer anlizr = af.source.create();
            IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_47, anlizr);
            iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
            IndexWriter writer = new IndexWriter(dir, iwc);
            writer.close();
            ih = new IndexHelper(config);

        } else {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        return ih;
    }

    /**
     * FIRST_USE means no writer is open (a query's reader may be); setWorkingState moves between
     * states by opening and closing handles.
     */
    public WorkingState state = WorkingState.FIRST_USE;
    /**
     * Created in the constructor; its writer, reader and searcher stay null until setWorkingState
     * opens them.
     */
    public IndexHandles handles = null;
    public final DirectoryConfig directoryConfig;
    public Query query;
    /**
     * Set by setQuery; getFacets refuses to run while it is false.
     */
    public boolean querySet;
    public final FacetsConfig facetsConfig = new FacetsConfig();
    /**
     * Set by addFilter and cleared by clearFilters; it decides whether searches pass the filter
     * group's built filter.
     */
    public boolean hasFilter;
    /**
     * False from a deleteDocuments call until the next commit has run forceMergeDeletes.
     */
    public boolean deletesMerged = true;
    public FilterGroup filterState = new FilterGroup();

    /**
     * Moving to WRITE opens a writer, first closing the reader when coming from READ. Each field
     * is matched by its exact class; a field of any other class adds no indexed field, though it
     * can still be added as a facet.
     */
    public void addDocument(AbstractDocument doc) throws IOException {
        setWorkingState(WorkingState.WRITE);
        Class docClass = doc.getClass();
        docClass.toString();
        LinkedList<AbstractField> fields = doc.getFields();
        Document luceneDoc = new Document();
        for (AbstractField field : fields) {
            Field.Store store;
            if (field.store() == true) {
                store = Field.Store.YES;
            } else {
                store = Field.Store.NO;
            }
            if (field.getClass().equals(StringField.class)) {
                luceneDoc.add(new org.apache.lucene.document.StringField(field.getName(), (String) field.getValue(), store));
            }
         
            if (field.getClass().equals(LongField.class)) {
                luceneDoc.add(new org.apache.lucene.document.LongField(field.getName(), (Long) field.getValue(), store));
            }
            if (field.getClass().equals(IntField.class)) {
                // The cast unboxes the value, so a value that is not an Integer fails here with
                // ClassCastException.
                luceneDoc.add(new org.apache.lucene.document.IntField(field.getName(), (int) field.getValue(), store));
            }
            if (field.getClass().equals(FloatField.class)) {
                luceneDoc.add(new org.apache.lucene.document.FloatField(field.getName(), (float) field.getValue(), store));
            }
            if (field.getClass().equals(DoubleField.class)) {
                luceneDoc.add(new org.apache.lucene.document.DoubleField(field.getName(), (double) field.getValue(), store));
            }
            if (field.getClass().equals(DateField.class)) {
                // Dates go in as StringField, so each date is indexed as one unanalyzed term and
                // matches only its exact text.
                luceneDoc.add(new org.apache.lucene.document.StringField(field.getName(), (String) field.getValue(), store));
            }
            if (field.getClass().equals(TextField.class)) {
                luceneDoc.add(new org.apache.lucene.document.TextField(field.getName(), (String) field.getValue(), store));
            }
            // Facet values are indexed as their text, so a numeric field can be faceted too.
            if(field.getFacetState() == true){
               luceneDoc.add(new SortedSetDocValuesFacetField(field.getName(), String.valueOf(field.getValue())));
            }

        }

        // build turns the facet fields into the doc values that SortedSetDocValuesFacetCounts
        // reads in getFacets. The document stays uncommitted until commit runs or the state moves
        // to READ.
        handles.writer.addDocument(facetsConfig.build(luceneDoc));
    }

    /**
     * After this, searchRange and getFacets run without any filter until addFilter is called
     * again.
     */
    public IndexHelper clearFilters() {
        this.hasFilter = false;
        this.filterState.items = new LinkedList<>();
        this.filterState.builtFilter = null;
        return this;
    }

    public IndexHelper(DirectoryConfig directoryConfig) throws IOException {
        HashSet<String> pathSet = new HashSet();
        this.handles = new IndexHandles();
        this.directoryConfig = directoryConfig;
        LinkedList<FilterItem> filters = new LinkedList();
        this.querySet = false;

        IndexLocation location = null;
        if (directoryConfig.getClass() == OnlineConfig.class) {
            location = IndexLocation.ONLINE;
        } else if (directoryConfig.getClass() == OfflineConfig.class) {
            location = IndexLocation.OFFLINE;
        }

        directoryConfig.prepare();
        this.hasFilter = false;
        // state is still FIRST_USE here, and FIRST_USE to FIRST_USE only relabels, so no handle
        // opens; the first write or setQuery opens one.
        this.setWorkingState(state);
    }

    /**
     * Closes only the handle matching the current state, and goes back to FIRST_USE so that the
     * next read or write opens its handle again.
     */
    public void closeIndex() throws IOException {
        if (this.state != WorkingState.FIRST_USE) {
            if (this.state == WorkingState.READ) {
                handles.reader.close();
            } else {
                handles.writer.close();
            }
            this.state = WorkingState.FIRST_USE;
        }
    }

    /**
     * Commits only while in WRITE. Pending deletes are then expunged, waiting for that merge to
     * finish. The final ensureWriterOpen leaves an open writer, reopening one if none was open or
     * it had been closed.
     */
    public void commit() throws IOException {

        if (state.equals(WorkingState.WRITE)) {
            handles.writer.commit();
        }
        if (deletesMerged == false) {
            handles.writer.forceMergeDeletes(true);
            deletesMerged = true;
        }

        ensureWriterOpen();
    }

    public void deleteDocuments(Query q) throws IOException {
        StringBuilder mb = MessageBuilder.stringBuilderFromOne("Deleting: ");
        mb.append(q.getSearchQuery()).toString();
        // The search query is built before switching to WRITE, so the deletion uses whatever
        // clauses and free text the Query holds at this moment.
        setWorkingState(WorkingState.WRITE);
        handles.writer.deleteDocuments(q.getSearchQuery()); // without commit, reader will not feel changes
        // Marks deletes as pending so the next commit expunges the deleted documents.
        deletesMerged = false;
    }

    /**
     * Relies on setQuery having opened the reader. Facet counts are taken from the hits of the
     * stored query, with the filter group when one is set.
     */
    public SearchResult getFacets(String sFacetName, int iNumOfFacetResults) throws Exception {
        if (querySet == false) {
            throw new Exception("You must set query before calling facet");
        }

        SearchResult result = new SearchResult();
        // Built from the current reader on every call, so counts reflect only what that reader saw
        // when it was opened.
        DefaultSortedSetDocValuesReaderState state = new DefaultSortedSetDocValuesReaderState(handles.reader);
        FacetsCollector fc = new FacetsCollector();
        StringBuilder mb1 = MessageBuilder.stringBuilderFromOne("Facet For This Query ->");
        mb1.append(query.getSearchQuery()).toString();
        if (hasFilter == true) {
            FacetsCollector.search(handles.searcher, query.getSearchQuery(), filterState.toFilter(), 10, fc);
        } else {
            FacetsCollector.search(handles.searcher, query.getSearchQuery(), 10, fc);
        }

        Query origQ = query;
        LinkedList lst = new LinkedList();
        lst.add("contentFacet");
        StringBuilder mb = MessageBuilder.stringBuilderFromOne("Facet Query-> ");
        // Parsing the stored free text with the classic parser over contentFacet throws
        // ParseException for text that parser rejects, ending getFacets before any counts are
        // read.
        mb.append(new MultiFieldQueryParser(Version.LUCENE_47, Arrays.copyOf(lst.toArray(), lst.size(), String[].class), new AnalyzerFactory().source.create())
                .parse(origQ.queryText)).toString();
        SortedSetDocValuesFacetCounts facets = new SortedSetDocValuesFacetCounts(state, fc);

        // A null result, meaning no matching document has a value in this dimension, is reported
        // as SearchCancelledException.
        FacetResult luceneFacetResult = facets.getTopChildren(iNumOfFacetResults, sFacetName);
        if (luceneFacetResult == null) {
            throw new SearchCancelledException("luceneFacetResult Is Null");
        } else {

            // Each label and its count become one hit, in the order getTopChildren returns them.
            for (LabelAndValue fvObj : luceneFacetResult.labelValues) {
                String text = fvObj.label;
                int value = fvObj.value.intValue();
                SearchResult.SearchHit h = result.new SearchHit();
                
                h.label = text;

                h.count = value;

                result.hits.add(h);
            }

        }
        return result;
    }

    /**
     * Filter items add up until clearFilters; each one sets hasFilter, so later searches apply the
     * whole group.
     */
    public IndexHelper addFilter(FilterItem filter) {
        filter.getClass().toString();
        hasFilter = true;

        this.filterState.items.add(filter);

        return this;
    }

    /**
     * true closes any earlier reader and opens a fresh reader and searcher from the path; false
     * closes whichever handle the state names.
     */
    public final void openReader(boolean val) throws IOException {

        if (val == true) {
            if (handles.reader != null) {
                handles.reader.close();
            }
            FSDirectory directory
                    = FSDirectory.open(new File(directoryConfig.getPath()));

            // DirectoryReader.open sees only committed data, so uncommitted writes are invisible
            // to this reader.
            handles.reader = DirectoryReader.open(directory);

            handles.searcher
                    = new IndexSearcher(handles.reader);
        } else {
            closeIndex();
        }
    }

    /**
     * true opens a new writer over the path with a fresh analyzer and Lucene's default
     * CREATE_OR_APPEND mode, then marks WRITE. false commits before closing, so buffered documents
     * and deletes are kept.
     */
    public final void openWriter(boolean val) throws IOException {
        if (val == true) {
            AnalyzerFactory af
                    = new AnalyzerFactory();

            FSDirectory iDirectory
                    = FSDirectory.open(new File(directoryConfig.getPath()));

            IndexWriterConfig iWriterConf = new IndexWriterConfig(Version.LUCENE_47, af.source.create());
            handles.writer = new WriterHandle(iDirectory, iWriterConf);
            this.state = WorkingState.WRITE;
        } else {
            this.commit();
            closeIndex();
        }
    }

    public void ensureWriterOpen() throws IOException {
        // a writer not opened yet counts as closed
        boolean opened = handles.writer != null;
        try {
            if (opened) {
                handles.writer.ensureOpen();
            }
        } catch (AlreadyClosedException e) {
            opened = false;

        }
        if (opened == false) {
            // Moving to FIRST_USE only relabels the state, which lets the FIRST_USE to WRITE
            // branch open a new writer on the next line.
            setWorkingState(state.FIRST_USE);
            setWorkingState(state.WRITE);
        }
    }

    /**
     * Only four transitions open or close handles. Asking for the current state again does
     * nothing, so a second setQuery while in READ keeps the old reader and misses later commits.
     * For example, addDocument opens the writer; setQuery commits and closes it, then opens a
     * reader; another addDocument closes the reader and opens a writer again.
     */
    public final void setWorkingState(WorkingState state) throws IOException {
        StringBuilder mb = MessageBuilder.stringBuilderFromOne("localIndexSetState: From ");

        mb.append(this.state)
                .append(" to ")
                .append(state).toString();
        if (this.state.equals(WorkingState.FIRST_USE)
                && state.equals(WorkingState.READ)) {
            openReader(true);

        } else if (this.state.equals(WorkingState.READ)
                && state.equals(WorkingState.WRITE)) {
            openReader(false);
            openWriter(true);

        } else if (this.state.equals(WorkingState.FIRST_USE)
                && state.equals(WorkingState.WRITE)) {
            openWriter(true);

        } else if (this.state.equals(WorkingState.WRITE)
                && state.equals(WorkingState.READ)) {
            // The writer is committed and closed before the reader opens, so the reader sees its
            // writes.
            openWriter(false);
            openReader(true);

        } else if (state.equals(WorkingState.FIRST_USE)) {
            // Only the label changes; closeIndex is what actually closes the open handle.
            this.state = state.FIRST_USE;
        }

    }

    public void mergeFrom(IndexHelper fromIndex) throws Exception {
        if (directoryConfig.getClass() == OfflineConfig.class) {

            // The merge writer needs the index's write lock, so this helper's own writer lets it go
            // first; the next write or ensureWriterOpen opens it again.
            closeIndex();
            MergePlan plan = new MergePlan(1, this.directoryConfig.getPath(), fromIndex.directoryConfig.getPath());
            FSDirectory destDir = FSDirectory.open(new File(plan.destPath));
            // No analyzer is needed because addIndexes copies existing segments instead of
            // analysing documents.
            IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_47, null);
            config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
            IndexWriter writer = new IndexWriter(destDir, config);
            int counter = 0;
            // With a batch size of 2 and three sources, forceMerge runs after the second source
            // and once more after the loop, merging down to the plan's maxSegments.
            for (String src : plan.sources) {
                counter++;
                writer.addIndexes(FSDirectory.open(new File(src)));
                if (counter == plan.batchSize) {
                    writer.forceMerge(plan.maxSegments);
                    counter = 0;
                }

            }

            writer.forceMerge(plan.maxSegments);
            writer.close();

        } else {
            throw new UnsupportedOperationException("The merge of remote directories not implemented yet");
        }

    }

    /**
     * Building the search query first also refreshes the Query's cache. Moving to READ from WRITE
     * commits and closes the writer before the reader opens.
     */
    public IndexHelper setQuery(Query q) throws IOException {

        StringBuilder mb= MessageBuilder.stringBuilderFromOne("set query: ");
        mb.append(q.getSearchQuery()).toString();

        this.query = q;
        querySet = true;
        setWorkingState(WorkingState.READ);
        return this;
    }

    /**
     * Fetches the top rangeFrom plus rangeSize hits and keeps the tail. For example, rangeFrom 20
     * with rangeSize 10 asks for 30 hits and returns those at positions 20 to 29, or fewer when
     * fewer match. totalHits still counts every match.
     */
    public SearchPage searchRange(int rangeFrom, int rangeSize) throws Exception {

        StringBuilder mb= MessageBuilder.stringBuilderFromOne("Range(): Search for: ");
        mb.append(query.getSearchQuery()).toString();

        SearchPage retPage = new SearchPage(query.documentClass);
        Query currentQuery = query;

        IndexSearcher searcher = new IndexSearcher(handles.reader);
        TopDocs topDocs;
        if (hasFilter == false) {
            topDocs = searcher.search(currentQuery.getSearchQuery(), rangeSize + rangeFrom);
        } else {
            topDocs = searcher.search(currentQuery.getSearchQuery(), filterState.toFilter(), rangeSize + rangeFrom);
        }

        ScoreDoc[] docs = topDocs.scoreDocs;
        retPage.totalHits = topDocs.totalHits;
        int hitCount = docs.length;
        for (int i = rangeFrom; i < rangeFrom + rangeSize && i < docs.length; i++) {
            ScoreDoc doc = docs[i];
            int id = doc.doc;
            Document luceneDoc = searcher.doc(id);

            Query query = currentQuery;
            // Each hit gets a new instance of the query's document class, so that class needs a
            // public no-argument constructor, or newInstance throws.
            AbstractDocument adocument = (AbstractDocument) (retPage.documentClass.newInstance());
            LinkedList<AbstractField> afields = adocument.getFields();
            SearchPage.Hit hit = retPage.new Hit();

            for (AbstractField fldIte : afields) {
                String fldVal = luceneDoc.get((fldIte.getName()));
                // Only stored fields are copied back, always as the text Lucene stored; unstored
                // fields keep the instance's defaults.
                if (fldIte.store() == true) {
                    adocument.setFieldValue(fldIte.getName(), fldVal);
                }

                hit.document = adocument;

                if (fldIte.getSnippetSource() == true) {
                    String name = fldIte.getName();

                }
                if (fldIte.getHighlightState() == true) {
                    if (fldIte.store() == true) {

                        String fName = fldIte.getName();

                        // Highlights a stored field's text against the search query, keeping the
                        // best fragment wrapped in plain span tags, and saves it on that
                        // document's own field.
                        SimpleHTMLFormatter htmlFormatter = new SimpleHTMLFormatter("<span>", "</span>");
                        Highlighter highlighter = new Highlighter(htmlFormatter, new QueryTermScorer(query.getSearchQuery()));
                        String highlightedText = highlighter.getBestFragment(new AnalyzerFactory().source.create(), fName, fldVal);
                        fldIte.setHighlightValue(highlightedText);
                    }
                }
                if (fldIte.getHighlightState() == true) {
                    fldIte.setQuery(query);
                }
            }

            retPage.hits.add(hit);
        }

        return retPage;
    }

    public enum IndexLocation {

        ONLINE, OFFLINE;
    }

    public enum WorkingState {

        READ, WRITE, FIRST_USE;
    }

    /**
     * Only allowed in WRITE. Lucene's rollback drops every change since the last commit as well as
     * closing the writer.
     */
    public void rollback() throws Exception {
        if (!state.equals(WorkingState.WRITE)) {
            throw new Exception("You are not in index mode. You are in FIRST_USE or READ mode");
        } else {
            handles.writer.rollback();
            // rollback closes the writer
            this.state = WorkingState.FIRST_USE;
        }
    }

    /**
     * Holds at most one writer and one reader with its searcher; which of them is live follows the
     * helper's working state.
     */
    public class IndexHandles {

        public WriterHandle writer;
        public DirectoryReader reader;
        public IndexSearcher searcher;

    }

}
