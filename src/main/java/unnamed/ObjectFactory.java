package unnamed;

/**
 * Makes a new instance of one type on each call.
 */
public interface ObjectFactory {
    Object create();
}
