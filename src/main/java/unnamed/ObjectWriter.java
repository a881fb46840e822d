package unnamed;

/**
 * Writes objects; {@link ObjectSupplier} hands out a new one on each call.
 */
public final class ObjectWriter {
}
