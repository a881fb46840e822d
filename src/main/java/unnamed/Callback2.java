package unnamed;

/**
 * A callback whose methods all have a default behaviour.
 */
public interface Callback2 {
}
