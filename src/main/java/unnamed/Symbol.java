package unnamed;

/**
 * A terminal or nonterminal on the parser's stack.
 */
public class Symbol {
}
