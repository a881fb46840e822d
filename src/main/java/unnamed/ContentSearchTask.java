/*
 * Runs one content search on whatever thread executes it. It builds a query limited to the
 * "content" field, clears the helper's previous filter, adds a doc_id term for each requested
 * document, stores the hits from range 0 to 1000 in searcher.results and reports END. An
 * IOException is reported as Error_IO, and any other exception as Error_Parser.
 */
package unnamed;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.valrito.noorreader.search.service.SearchMessages;
import org.valrito.nse.client.retrieve.Query;
import org.valrito.nse.common.IndexHelper;

/**
 * A {@link Runnable} that runs a content search, restricted to the given
 * documents when there are any.
 */
public class ContentSearchTask implements Runnable {

    /**
     * Host object.
     */
    public final Formatter searcher;

    /**
     * Ids of the documents to restrict the search to.
     */
    public final List<String> documentIds;

    public ContentSearchTask(Formatter searcher, List<String> documentIds) {
        this.searcher = searcher;
        this.documentIds = documentIds;
    }

    @Override
    public void run() {
        // Called before any query work, so it happens even when the search then fails.
        searcher.onSearchStart();

        try {
            Query query = Query.create(SearchDocument.class);
            query.searchText(searcher.searchText);
            query.restrictFields("content");

            IndexHelper indexHelper = searcher.indexHelper;
            // Resets the filter state first so that terms from an earlier search do not narrow
            // this one.
            indexHelper.hasFilter = false;
            FilterGroup filter = indexHelper.filterState;
            filter.items = new LinkedList<>();
            filter.builtFilter = null;

            IndexHelper helper = searcher.indexHelper;
            helper.setQuery(query);
            searcher.indexHelper = helper;

            query.getSearchQuery().toString();

            // A null or empty list leaves hasFilter false; otherwise each id adds one doc_id term
            // to the same filter list.
            if (documentIds != null && documentIds.size() > 0)
                for (String docId : documentIds) {
                    IndexHelper current = searcher.indexHelper;
                    FieldTerm term = new FieldTerm("doc_id", docId);
                    term.getClass().toString();
                    current.hasFilter = true;
                    current.filterState.items.add(term);
                    searcher.indexHelper = current;
                }

            searcher.results = searcher.indexHelper.searchRange(0, 1000);
            searcher.sendMessage(SearchMessages.END);
        } catch (IOException ex) {
            searcher.sendMessage(SearchMessages.Error_IO);
        } catch (Exception ex) {
            searcher.sendMessage(SearchMessages.Error_Parser);
            ex.printStackTrace();
        }
    }


}
