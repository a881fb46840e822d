/*
 * A checked exception that carries only a message, with no cause.
 */
package unnamed;

public class ArchiveException extends Exception {
    public ArchiveException(String message) {
        super(message);
    }
}
