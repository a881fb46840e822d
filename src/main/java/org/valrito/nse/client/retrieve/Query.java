/*
 * Builds a Lucene query from two inputs: field/value clauses added by addRequired and addExcluded,
 * and an optional free-text string set by searchText. buildQuery turns every clause into a
 * TermQuery inside a BooleanQuery. In free-text mode it also splits the normalized text into
 * signed chunks and builds a text query over the document class's public fields, or over the
 * restricted subset. It then combines that text query with the clauses. The result is kept in
 * QueryCache: every mutator sets stale so the next build recomputes it, and asking for a different
 * queryTarget also forces a rebuild. Highlighters are scored against the same built query.
 */
package org.valrito.nse.client.retrieve;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;

import org.apache.lucene.analysis.fa.PersianNormalizer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryTermScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.valrito.nse.common.Document.AbstractDocument;

import unnamed.Clause;
import unnamed.FieldQueryBuilder;
import unnamed.MessageBuilder;
import unnamed.MustClause;
import unnamed.MustNotClause;
import unnamed.PersianStopWords;
import unnamed.Settings;
import unnamed.ShouldClause;

public class Query {

    public LinkedList<Clause> clauses = new LinkedList();//metadata query terms  
    /**
     * Names of the document class's public fields, filled by reflection in the constructor;
     * free-text search covers all of them unless restrictFields narrows the set.
     */
    public LinkedList<String> fieldNames;
    public Set<String> restrictedFields;//when set by restrictFields(), only these fields are searched for keywords
    /**
     * Holds the last built Lucene query; buildQuery hands it back unchanged until a mutator marks
     * it stale or a different target is requested.
     */
    public QueryCache cache;
    public SimpleFragmenter summaryFragmenter;
    public NullFragmenter exactFragmenter;
    /**
     * The highlighter from the most recent createHighlighter call; each applyFragmenter call
     * replaces it.
     */
    public Highlighter highlighter;    
    /**
     * Its normalize method is what the normalize method below runs on each string.
     */
    public PersianNormalizer truncator;
    public LinkedList<QueryFilter> filters;
    /**
     * Set by searchText; while false, buildQuery uses only the clauses and ignores queryText.
     */
    public boolean freeTextMode;
    /**
     * Raw text as given to searchText, trimmed; it is normalized again at every rebuild.
     */
    public String queryText;
    public Class documentClass;
    /**
     * Normalized optional (unsigned) chunks from the last free-text build; signed chunks are not
     * kept here.
     */
    public String[] terms;
    /**
     * Target of the last build, compared with the requested one to decide whether the cached query
     * can be reused.
     */
    public queryTarget target;

    public class QueryFilter {
    }

    public class QueryCache {

        public boolean stale;//if a new rule has been added to query
        public org.apache.lucene.search.Query query;

    }

    /**
     * Chooses which fragmenter applyFragmenter installs: SUMMERIZE the SimpleFragmenter, which
     * cuts text into fixed-size pieces, EXACT the NullFragmenter, which keeps the whole text as
     * one fragment.
     */
    public static enum FragmenterState {

        SUMMERIZE,
        EXACT;
    }

    /**
     * Passed on to FieldQueryBuilder; the cache holds one query for one target, so switching
     * target forces a rebuild.
     */
    public static enum queryTarget {

        SEARCH,
        HIGHLIGHT;
    }

    public static Query create(Class<? extends AbstractDocument> docClass) {

        return new Query(DEFAULT_OPERATOR.OR, docClass);

    }

    /**
     * Building the query here may rebuild the cache and retarget it. Matched terms are wrapped in
     * a span carrying a fixed id. The new highlighter replaces the stored one and is also
     * returned.
     */
    public Highlighter createHighlighter(queryTarget target) {
        SimpleHTMLFormatter htmlFormatter = new SimpleHTMLFormatter("<span id=\"__lucene__highlight__\">", "</span>");
        Highlighter highlighter = new Highlighter(htmlFormatter, new QueryTermScorer(buildQuery(target)));
        this.highlighter = highlighter;
        return highlighter;
    }

    public org.apache.lucene.search.Query getSearchQuery() {
        return buildQuery(queryTarget.SEARCH);
    }

    /**
     * Each clause becomes a single TermQuery on its exact field and text, so clause values are not
     * analyzed. MustClause maps to MUST, MustNotClause to MUST_NOT, and ShouldClause to SHOULD.
     */
    public org.apache.lucene.search.Query buildQuery(queryTarget optionalTarget) {
        queryTarget finalTarget;
        if (this.target == null) {
            this.target = queryTarget.SEARCH;
        }
        // The non-short-circuit | evaluates both tests. A rebuild happens when stale or when the
        // requested target differs. For example, a SEARCH build followed by
        // createHighlighter(HIGHLIGHT) rebuilds, and the next getSearchQuery rebuilds again.
        if (this.cache.stale == true | this.target != optionalTarget) {
            finalTarget = optionalTarget;
            this.target = optionalTarget;
            BooleanClause.Occur occur = null;
            BooleanQuery clausedQuery = new BooleanQuery();
            for (Clause clause : clauses) {
                if (clause.getClass().equals(MustClause.class)) {
                    occur = BooleanClause.Occur.MUST;
                }
                if (clause.getClass().equals(MustNotClause.class)) {
                    occur = BooleanClause.Occur.MUST_NOT;
                }
                if (clause.getClass().equals(ShouldClause.class)) {
                    occur = BooleanClause.Occur.SHOULD;
                }
                clausedQuery.add(new TermQuery(new Term(clause.field, clause.text)), occur);
            }
            // Without free text, the clause query is the whole result; with no clauses either, it
            // is an empty BooleanQuery.
            if (!freeTextMode) {
                this.cache.query = clausedQuery;
                cache.stale = false;
            } else {
                String inputQuery = normalize(queryText);
                LinkedList<String> termLst = new LinkedList();
                LinkedList<String> tokens = new LinkedList();
                LinkedList<Integer> cuts = new LinkedList();
                boolean isInsideQuotation = false;
                // Cuts are recorded at spaces outside double quotes. For +a "b c" -d the cuts fall
                // at 2 and 8, then 11 is added as the end. That gives tokens +a, "b c" and -d,
                // which become PLUS a, SHOULD b c and MINUS d.
                for (int i = 0; i < inputQuery.length(); ++i) {
                    if (!isInsideQuotation && inputQuery.charAt(i) == '\"') {
                        isInsideQuotation = true;
                    } else if (isInsideQuotation && inputQuery.charAt(i) == '\"') {
                        isInsideQuotation = false;
                    } else if (!isInsideQuotation && inputQuery.charAt(i) == ' ') {
                        cuts.add(i);
                    }
                }
                // The closing cut at the text length makes the last token be emitted; without it,
                // text after the final space would be lost.
                cuts.add(inputQuery.length());
                int oldCut = 0;
                for (int i : cuts) {
                    // Each substring starts at the previous cut, so it begins with the space found
                    // there; trim removes it, and blank tokens from repeated spaces are dropped.
                    String token = inputQuery.substring(oldCut, i);
                    if (!token.trim().isEmpty()) {
                        tokens.add(token.trim());
                    }
                    oldCut = i;
                }
                String[] chunk = tokens.toArray(new String[tokens.size()]);
                int numOfChunks = chunk.length;
                QueryChunk[] chunkArray = new QueryChunk[numOfChunks];
                for (int i = 0; i < chunk.length; i++) {
                    String str = chunk[i];
                    // Empty tokens are skipped when splitting, so charAt(0) always has a character.
                    if (str.charAt(0) == '+') {
                        // replace strips every plus sign and quote in the token, not only the
                        // leading one, so +a+b becomes ab.
                        chunkArray[i] = new QueryChunk(str.replace("\"", "").replace("+", ""), QueryChunk.ChunkType.PLUS);
                    } else if (str.charAt(0) == '-') {
                        // Likewise every hyphen is removed: -foo-bar becomes foobar.
                        chunkArray[i] = new QueryChunk(str.replace("\"", "").replace("-", ""), QueryChunk.ChunkType.MINUS);
                    } else {
                        chunkArray[i] = new QueryChunk(str.replace("\"", ""), QueryChunk.ChunkType.SHOULD);
                    }
                }
                // SHOULD chunks become the search terms; PLUS and MINUS chunks are added to the
                // text query below.
                for (QueryChunk chnk : chunkArray) {
                    if (chnk.type == QueryChunk.ChunkType.SHOULD) {
                        termLst.add(chnk.text);
                    }
                }
                String[] terms;
                terms = termLst.toArray(new String[termLst.size()]);
                this.terms = terms;

                // Normalizes the same array that this.terms refers to, so the stored terms are the
                // normalized ones.
                for (int i = 0; i < terms.length; ++i) {
                    terms[i] = normalize(terms[i]);
                }
                this.terms = terms;
                String[] tmp = new String[terms.length];
                System.arraycopy(terms, 0, tmp, 0, terms.length);

                // stop words are left in the terms
                for (String w : PersianStopWords.stopWords) {
                }
                BooleanQuery textQuery;
                // An empty restriction set means every public field of the document class is
                // searched.
                if (restrictedFields.size() == 0) {
                    textQuery = new FieldQueryBuilder(this.terms, this.fieldNames.toArray(new String[this.fieldNames.size()]), finalTarget).query;
                } else {
                    textQuery = new FieldQueryBuilder(this.terms, this.restrictedFields.toArray(new String[this.restrictedFields.size()]), finalTarget).query;
                }
                // A PLUS chunk must match and a MINUS chunk must not, in any of the searched fields.
                for (QueryChunk chnk : chunkArray) {
                    if (chnk.type != QueryChunk.ChunkType.SHOULD) {
                        Collection<String> fields = restrictedFields.size() == 0 ? fieldNames : restrictedFields;
                        textQuery.add(new FieldQueryBuilder(new String[]{normalize(chnk.text)}, fields.toArray(new String[fields.size()]), finalTarget).query,
                                chnk.type == QueryChunk.ChunkType.PLUS ? BooleanClause.Occur.MUST : BooleanClause.Occur.MUST_NOT);
                    }
                }
                // The field clauses built above stay, and the text query must match as well.
                if (clauses.size() > 0) {
                    clausedQuery.add(textQuery, BooleanClause.Occur.MUST);
                } else {
                    clausedQuery = textQuery;
                }
                if (filters.size() > 0) {
                    BooleanQuery finalQyery = new BooleanQuery();
                    finalQyery.add(clausedQuery, BooleanClause.Occur.MUST);
                    for (QueryFilter filter : filters) {
                        // filters cannot be applied yet
                        throw new NullPointerException();
                    }
                }
                this.cache.query = clausedQuery;
                this.cache.stale = false;
            }
        }
        return this.cache.query;
    }

    /**
     * Needs a colon somewhere in the expression; without one nothing is added and null is returned
     * instead of this query, so chained calls would fail.
     */
    public Query addRequired(String filterExp) {
        if (filterExp.matches("(.*):(.*)")) {
            // split stops at the first colon: "a:b:c" gives field a, value b:c. A trailing
            // colon gives an empty value.
            String[] splits = filterExp.split(":", 2);
            String metaDataPath = splits[0];
            String value = splits[1];
            MustClause reqClause = new MustClause(metaDataPath, value);
            clauses.add(reqClause);
            cache.stale = true;
            return this;
        } else {
            return null;
        }
    }

    /**
     * Switches to free-text mode. applyFragmenter then builds the query at once and installs a
     * summary highlighter for the SEARCH target.
     */
    public Query searchText(String inputQuery) {
        queryTarget defaultTarget = queryTarget.SEARCH;
        this.queryText = inputQuery.trim();
        this.cache.stale = true;
        this.freeTextMode = true;
        applyFragmenter(FragmenterState.SUMMERIZE, defaultTarget);

        return this;

    }

    /**
     * Restrictions add up across calls and nothing here removes them. Names checked before an
     * unknown one stay added, and stale is already set when the exception is thrown.
     */
    public Query restrictFields(String... fieldsToRestrict) throws Exception {

        this.cache.stale = true;
        for (String field : fieldsToRestrict) {
            System.out.println("restrict to field " + field);
            if (this.fieldNames.contains(field)) {
                this.restrictedFields.add(field);
            } else {
                throw new Exception(MessageBuilder.concatThree("The field with name ", field, " is not in field set"));
            }

        }
        return this;
    }

    /**
     * Each call builds a fresh highlighter through createHighlighter, which may rebuild the query
     * for the given target.
     */
    public void applyFragmenter(FragmenterState state, queryTarget target) {
        if (state.equals(FragmenterState.SUMMERIZE)) {
            this.createHighlighter(target).setTextFragmenter(this.summaryFragmenter);
        } else if (state.equals(FragmenterState.EXACT)) {
            this.createHighlighter(target).setTextFragmenter(this.exactFragmenter);
        }
    }

    /**
     * With a colon, the text is split at the first colon into field and value, as in addRequired.
     * Without one, the whole expression becomes the value of an exclusion on field "*".
     */
    public Query addExcluded(String filterExp) {
        if (filterExp.matches("(.*):(.*)")) {
            String[] splits = filterExp.split(":", 2);
            String metaDataPath = splits[0];
            String value = splits[1];
            MustNotClause exclClause = new MustNotClause(metaDataPath, value);
            clauses.add(exclClause);
            cache.stale = true;
            return this;
        } else {
            String[] splits = filterExp.split(":");
            String value = splits[0];
            MustNotClause exclClause = new MustNotClause("*", value);
            clauses.add(exclClause);
            cache.stale = true;
            return this;
        }
    }

    /**
     * Unifies the Persian letter forms of the string; the normalizer may also shorten it.
     */
    public final String normalize(String s) {
        char[] term = s.toCharArray();
        // The normalizer rewrites the array and returns the new length; characters past that
        // length are leftovers, which the substring cuts off.
        int truncated = this.truncator.normalize(term, term.length);
        return new String(term).substring(0, truncated);
    }

    public enum DEFAULT_OPERATOR {

        AND, OR;

        public BooleanClause.Occur getLuceneEquivalent() {
            return null;
        }
    }

    /**
     * getFields lists the public fields, inherited ones included. Construction fails with a
     * NullPointerException when the Settings value is null. The cache starts not stale and empty;
     * searchText is what builds the first query.
     */
    public Query(DEFAULT_OPERATOR defaultOperator, Class docClass) {
        this.documentClass = docClass;
        this.freeTextMode = false;
        this.restrictedFields = new HashSet<String>();
        this.fieldNames = new LinkedList();
        this.cache = new QueryCache();
        this.cache.stale = false;
        this.summaryFragmenter = new SimpleFragmenter();
        this.exactFragmenter = new NullFragmenter();
        Field[] fields = docClass.getFields();
        for (Field f : fields) {
            this.fieldNames.add(f.getName());
        }
        Settings st = new Settings();
        Objects.requireNonNull(st.value);
        this.truncator = new PersianNormalizer();
        this.filters = new LinkedList<QueryFilter>();

    }
}
