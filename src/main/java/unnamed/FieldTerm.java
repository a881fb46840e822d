/*
 * Filter condition holding one field name and value, turned into an unanalysed Lucene Term that
 * must equal an indexed term exactly.
 */
package unnamed;

import org.apache.lucene.index.Term;

/**
 * Lets through the documents whose field holds the value exactly.
 */
public class FieldTerm extends FilterItem {

    public final String field;
    public final String value;

    public FieldTerm(String field, String value) {
        this.field = field;
        this.value = value;
    }

    @Override
    public Term toTerm() {
        return new Term(field, value);
    }
}
