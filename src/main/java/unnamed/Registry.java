package unnamed;

/**
 * A registry of providers.
 */
public interface Registry {
}
