/*
 * messageInfoFor may reject a class for which isSupported is false.
 */
package unnamed;

/**
 * Makes the {@link MessageInfo} of the message types it supports.
 */
public interface MessageInfoFactory {
    boolean isSupported(Class<?> messageType);

    MessageInfo messageInfoFor(Class<?> messageType);
}
