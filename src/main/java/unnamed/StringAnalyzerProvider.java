/*
 * Its factory builds a KeywordAnalyzer, so a value such as "two words" stays a single token; each
 * createAnalyzer call builds a new analyzer.
 */
package unnamed;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;

/**
 * Analyzer of untokenised string fields: the whole value is one token.
 */
public class StringAnalyzerProvider {

    public final BaseAnalyzerFactory analyzer = new BaseAnalyzerFactory() {
        @Override
        public Analyzer createAnalyzer() {
            return new KeywordAnalyzer();
        }
    };
}
