/*
 * Combines every term with every field into one BooleanQuery of SHOULD clauses, so a document
 * matching any term in any field qualifies. Terms are analysed with the analyser from
 * TextAnalyzerProvider before they become clauses.
 */
package unnamed;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.util.QueryBuilder;
import org.valrito.nse.client.retrieve.Query;

/**
 * Builds the free-text query: each term is analysed for each field and any of them may match. For
 * a search a term of several words must match as a phrase; for highlighting each word counts.
 */
public class FieldQueryBuilder {

    public final BooleanQuery query = new BooleanQuery();

    public FieldQueryBuilder(String[] terms, String[] fields, Query.queryTarget target) {
        QueryBuilder builder = new QueryBuilder(new TextAnalyzerProvider().analyzer.getAnalyzer());
        for (String term : terms) {
            for (String field : fields) {
                // HIGHLIGHT gets a boolean query in which each analysed word is its own clause; a
                // search gets a phrase query that keeps word order. Example: two terms over three
                // fields give up to six clauses.
                org.apache.lucene.search.Query q = target == Query.queryTarget.HIGHLIGHT
                        ? builder.createBooleanQuery(field, term)
                        : builder.createPhraseQuery(field, term);
                // A term made only of stop words gives no query.
                if (q != null) {
                    query.add(q, BooleanClause.Occur.SHOULD);
                }
            }
        }
    }
}
