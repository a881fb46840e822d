package unnamed;

/**
 * The parser's state transitions.
 */
public interface StateTable {
}
