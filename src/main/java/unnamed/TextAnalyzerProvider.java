/*
 * Each provider builds its own LuceneAnalyzerFactory once.
 */
package unnamed;

/**
 * Analyzer of tokenised text fields, the one the index writes them with.
 */
public class TextAnalyzerProvider {

    public final BaseAnalyzerFactory analyzer = new LuceneAnalyzerFactory();
}
