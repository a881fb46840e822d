/*
 * A stateless factory, shared through DEFAULT, that accepts ProtoMessage and any subclass of it
 * via isAssignableFrom, and builds a new MessageInfo on each call.
 */
package unnamed;

/**
 * Supports every {@link ProtoMessage} type.
 */
public final class LiteMessageInfoFactory implements MessageInfoFactory {
    public static final LiteMessageInfoFactory DEFAULT = new LiteMessageInfoFactory();

    @Override
    public boolean isSupported(Class<?> messageType) {
        return ProtoMessage.class.isAssignableFrom(messageType);
    }

    @Override
    public MessageInfo messageInfoFor(Class<?> messageType) {
        // Other types are rejected with an IllegalArgumentException naming the class.
        if (!isSupported(messageType)) {
            throw new IllegalArgumentException("Unsupported message type: " + messageType.getName());
        }
        return new MessageInfo(messageType);
    }
}
