/*
 * Each createAnalyzer call returns a new CustomAnalyzer, built with the Lucene 4.7 match version
 * and its flag set to false.
 */
package unnamed;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.util.Version;

public class LuceneAnalyzerFactory extends BaseAnalyzerFactory {

    public LuceneAnalyzerFactory() {
        super();
    }


    @Override
    public Analyzer createAnalyzer() {
        return new CustomAnalyzer(Version.LUCENE_47, false);
    }
}
