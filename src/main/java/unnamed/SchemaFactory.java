package unnamed;

/**
 * Source of the schemas used to parse and write messages.
 */
public interface SchemaFactory {
}
