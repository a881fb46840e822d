/*
 * Maps an indexed document's fields through SearchField annotations. Each annotation gives a
 * field's index name and its role: a plain stored string, a facet, or the text that feeds snippets
 * and highlights.
 */
package unnamed;

import org.valrito.nse.common.Document.AbstractDocument;
import org.valrito.nse.common.Document.StringField;
import org.valrito.nse.common.Document.TextField;

/**
 * One indexed piece of a book: the document (volume) id, also kept as a facet to count hits per
 * document, the id of the content item, its type and its text.
 */
public class SearchDocument extends AbstractDocument {

    @SearchField(fieldName = "doc_id")
    public StringField doc_id;

    @SearchField(fieldName = "doc_id_facet", facet = true)
    public StringField doc_id_facet;

    @SearchField(fieldName = "item_id")
    public StringField item_id;

    @SearchField(fieldName = "story_type")
    public StringField story_type;

    /**
     * The only field marked as snippet source and highlighted, so snippets and hit marks come from
     * this text.
     */
    @SearchField(fieldName = "content", snippetSource = true, highlight = true)
    public TextField content;

    public SearchDocument() throws Exception {
        super();
    }
}
