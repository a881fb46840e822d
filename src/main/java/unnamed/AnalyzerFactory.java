/*
 * Holds a single LuceneAnalyzerFactory, created together with this object.
 */
package unnamed;

/**
 * Gives the index the analyzer of its text fields.
 */
public class AnalyzerFactory {

    public final BaseAnalyzerFactory source = new LuceneAnalyzerFactory();
}
