/*
 * lookup uses only the action number, for its exception message; every call throws, whatever its
 * arguments.
 */
package unnamed;

import java.util.Stack;

/**
 * The reduction actions of the {@link XPathParser} grammar, by action number; its grammar
 * defines none, so every number is rejected.
 */
public class ActionTable {
    public final XPathParser parser;

    public ActionTable(XPathParser parser) {
        this.parser = parser;
    }

    /**
     * With action number 3, the message reads "Invalid action number 3 found in internal parse
     * table".
     */
    public Symbol lookup(int actionNumber, ParserBase parser, Stack stack, int reduceCount) throws Exception {
        throw new Exception("Invalid action number " + actionNumber + " found in internal parse table");
    }
}
