package unnamed;

/**
 * A file that is not in a known book format.
 */
public class InvalidFormatException extends Exception {
}
