/*
 * A page of results: the class the hit documents belong to, the total hit count and this page's
 * hits in order. Hit is an inner class, so every hit is created through its page.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nse.common.Document.AbstractDocument;

/**
 * One page of search hits, each a document of the searched class with its stored fields filled
 * and its highlighted fields marked.
 */
public class SearchPage {

    public final Class documentClass;
    public int totalHits;
    public final List<Hit> hits = new ArrayList<>();

    public SearchPage(Class documentClass) {
        this.documentClass = documentClass;
    }

    public class Hit {
        public AbstractDocument document;
    }
}
