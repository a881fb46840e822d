package unnamed;

/**
 * Source of the tokens a parser reads.
 */
public interface Tokenizer {
}
