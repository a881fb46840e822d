/*
 * Builds the token chain for each field in this order: StandardTokenizer, lower-casing, Arabic and
 * then Persian normalization, stop-word removal and, when stem is true, the Arabic stem filter.
 * Text indexed with one stem value and searched with the other can give different terms for the
 * same word, so they may not match.
 */
package unnamed;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.ar.ArabicNormalizationFilter;
import org.apache.lucene.analysis.ar.ArabicStemFilter;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.StopFilter;
import org.apache.lucene.analysis.fa.PersianNormalizationFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/**
 * Analyzer for Persian and Arabic text: splits words, unifies letter forms and drops the words of
 * {@link PersianStopWords}; with stem set it also strips Arabic affixes.
 */
public class CustomAnalyzer extends Analyzer {

    public final Version matchVersion;
    public final boolean stem;

    public CustomAnalyzer(Version matchVersion, boolean stem) {
        this.matchVersion = matchVersion;
        this.stem = stem;
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
        Tokenizer source = new StandardTokenizer(matchVersion, reader);
        TokenStream result = new LowerCaseFilter(matchVersion, source);
        result = new ArabicNormalizationFilter(result);
        result = new PersianNormalizationFilter(result);
        // Runs after both normalizations, so the stop-word set is compared against normalized
        // forms.
        result = new StopFilter(matchVersion, result, PersianStopWords.stopWordSet);
        if (stem) {
            // Stemming comes last, after stop words are gone, so stop words are matched in their
            // unstemmed form.
            result = new ArabicStemFilter(result);
        }
        // The tokenizer is passed on its own so Lucene can give it a new reader when the
        // components are reused.
        return new TokenStreamComponents(source, result);
    }
}
