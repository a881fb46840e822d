/*
 * Holds only the message class, fixed at construction.
 */
package unnamed;

/**
 * Describes one message type for its parser and writer.
 */
public final class MessageInfo {
    public final Class<?> messageType;

    public MessageInfo(Class<?> messageType) {
        this.messageType = messageType;
    }
}
