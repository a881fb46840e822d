/*
 * Supplies Lucene analyzers from the one createAnalyzer a subclass implements. create builds a
 * fresh one per call, and getAnalyzer returns a single lazily built shared instance.
 */
package unnamed;

import org.apache.lucene.analysis.Analyzer;

/**
 * Makes the analyzers that index and query text; subclasses say which analyzer.
 */
public abstract class BaseAnalyzerFactory {

    private Analyzer analyzer;

    public abstract Analyzer createAnalyzer();

    /**
     * Returns a new analyzer, for a writer or parser that keeps it.
     */
    public Analyzer create() {
        return createAnalyzer();
    }

    /**
     * Returns one analyzer made on first use and shared afterwards.
     */
    public synchronized Analyzer getAnalyzer() {
        // Because the method is synchronized, concurrent first calls build only one analyzer.
        if (analyzer == null) {
            analyzer = createAnalyzer();
        }
        return analyzer;
    }
}
