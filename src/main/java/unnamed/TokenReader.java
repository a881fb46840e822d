/*
 * Keeps the reader that tokens come from and a nesting level counter that starts at 0.
 */
package unnamed;

import java.io.Reader;

/**
 * Reads the tokens of an XPath expression; level is the bracket nesting depth reached.
 */
public class TokenReader implements Tokenizer {
    public final Reader reader;
    public int level;

    public TokenReader(Reader reader) {
        this.reader = reader;
    }
}
