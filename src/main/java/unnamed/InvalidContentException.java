package unnamed;

/**
 * A book whose content cannot be read.
 */
public class InvalidContentException extends Exception {
}
