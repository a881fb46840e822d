package unnamed;

/**
 * Names a value that can be asked for; its text says which.
 */
public interface Key {
}
