/*
 * Shared base of a table-driven parser: a tokenizer field, a static decoder for char-packed
 * tables, and abstract hooks for reductions and errors.
 */
package unnamed;

import java.util.Stack;

/**
 * Base of a table-driven parser: the tables, the token source, and the actions and error
 * handling that a grammar's parser supplies.
 */
public abstract class ParserBase {
    public Tokenizer lexer;

    /**
     * Unpacks a parse table: the strings joined give the number of rows, then for each row its
     * length and its values, each number one char. Empty strings give an empty table.
     */
    public static short[][] buildTable(String[] packed) {
        StringBuilder sb = new StringBuilder();
        // The parts are joined first, so a row may span two strings.
        for (String part : packed) {
            sb.append(part);
        }
        if (sb.length() == 0) {
            return new short[0][];
        }
        int pos = 0;
        // Each char is read as a number: chars 2, 1, 5, 2, 3, 4 give two rows, [5] and [3, 4]. A
        // char above 0x7FFF turns negative in the short cast, and too few chars throw
        // StringIndexOutOfBoundsException.
        short[][] table = new short[sb.charAt(pos++)][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new short[sb.charAt(pos++)];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = (short) sb.charAt(pos++);
            }
        }
        return table;
    }

    /**
     * Runs the action of a reduction and returns the symbol it makes.
     */
    public abstract Symbol getAction(int stat, ParserBase parser, Stack stack, int reduceCount) throws Exception;

    public abstract void initActions();

    public abstract void recoverError(String message, Object info);

    public abstract void syntaxError(String message, Object info) throws XPathException;

    public abstract void xpathError(Symbol symbol) throws XPathException;
}
