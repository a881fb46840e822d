/*
 * Runs full-text searches against an offline index on a background thread, one search at a time.
 * search waits for any earlier search thread to finish, clears hits and refreshes the results,
 * then starts a thread that queries the content field, optionally restricted to given document
 * ids, and stores facet counts from doc_id_facet in hits. The thread reports completion or an
 * error through postMessage. SearchResults groups the hits by document key for display and sums
 * their counts.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.search.service.SearchMessages;
import org.valrito.nse.client.retrieve.Query;
import org.valrito.nse.common.IndexHelper;

public class SearchIndex extends SearchBase {

    public static SearchIndex instance;

    public SearchResult hits;
    public IndexHelper indexHelper;

    public SearchIndex() {
        try {
            // If the index cannot be opened, the exception is only printed and indexHelper stays
            // null.
            indexHelper = new IndexHelper(new OfflineConfig(FileUtil.getSubDirectory("index").getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public SearchResultsBase createResults() {
        // Created on first use and reused afterwards, so populate always refreshes the same
        // object.
        if (results == null)
            results = new SearchResults();
        return results;
    }

    @Override
    public void search(final String searchText, String[] fields, final List<String> filter) {

        // The fields array must be non-null and non-empty; a null or empty phrase is rejected.
        if (searchText == null || searchText.length() == 0 || fields.length == 0)
            throw new IllegalArgumentException("Search phrase and fields can't be null or empty");

        synchronized (lock) {
            // join waits without interrupting, so a new search blocks the caller until the
            // previous one ends; an interruption is ignored and the thread reference is dropped
            // either way.
            if (searchThread != null) {
                try {
                    this.searchThread.join();
                } catch (InterruptedException InterruptedException) {
                } finally {
                    this.searchThread = null;
                }
            }

            // Clearing hits and populating empties the shown results before the new search starts.
            hits = null;
            if (results != null)
                results.populate();

            // The normalized phrase is stored in a field that the worker thread reads.
            this.searchPhrase = PersianTextUtils.normalizeQuery(searchText);
            searchThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        Query query = Query.create(SearchDocument.class);
                        query.searchText(searchPhrase);
                        query.restrictFields("content");

                        // indexHelper is shared across searches, so filters from the last search
                        // must be removed first.
                        indexHelper.clearFilters();
                        indexHelper.setQuery(query);
                        // A null or empty filter searches every document; otherwise each id adds a
                        // doc_id term.
                        if (filter != null && filter.size() > 0) {

                            for (String id : filter) {
                                indexHelper.addFilter(new FieldTerm("doc_id", id));
                            }
                        }

                        // hits is replaced only on success; populate then rebuilds the groups from
                        // it.
                        hits = indexHelper.getFacets("doc_id_facet", 1000);
                        if (results != null)
                            results.populate();
                        postMessage(SearchMessages.END);

                    } catch (SearchCancelledException e) {
                        postMessage(SearchMessages.END);
                    } catch (IOException e) {
                        postMessage(SearchMessages.Error_IO);
                    } catch (Exception e) {
                        postMessage(SearchMessages.Error_Parser);
                        e.printStackTrace();
                    }
                }
            });
            searchThread.start();
        }

    }

    /**
     * Groups hits by the document key derived from each hit's label and exposes those keys for the
     * list.
     */
    public class SearchResults extends SearchResultsBase {

        public MultiMap<String, SearchResult.SearchHit> groupedHits;

        @Override
        public void populate() {

            // total is the sum of hit counts; labels mapping to the same key with counts 3 and 4
            // give one key and a total of 7.
            total = 0;
            if (hits != null) {
                groupedHits = new MultiMap<>(hits.hits.size());
                for (SearchResult.SearchHit hit : hits) {
                    String key = BookIdUtils.toDocumentKey(hit.label);
                    groupedHits.add(key, hit);
                    total += hit.count;
                }

                // keys are rebuilt from the map's key set on every population with hits.
                keys = new ArrayList<>(groupedHits.keySet());
            } else if (groupedHits != null) {
                groupedHits.clear();
                keys.clear();
            }

            // Listeners are notified on every call, including when results are cleared.
            notifyDataSetChanged();
        }

    }


}
