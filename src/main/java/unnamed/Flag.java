/*
 * Holds a default value; get always returns it, since nothing here overrides it.
 */
package unnamed;

/**
 * A feature flag; with no override store its value is its default.
 */
public final class Flag<T> {
    public final T defaultValue;

    public Flag(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T get() {
        return defaultValue;
    }
}
