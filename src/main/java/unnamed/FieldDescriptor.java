/*
 * Holds FieldType, through which a message field reports whether it repeats.
 */
package unnamed;

/**
 * Describes the fields of a message.
 */
public final class FieldDescriptor {

    /**
     * One field of a message.
     */
    public interface FieldType {
        boolean isRepeated();
    }
}
