package unnamed;

/**
 * A protocol buffer message.
 */
public interface ProtoMessage {
}
