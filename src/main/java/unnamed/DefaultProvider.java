/*
 * Registry with no members of its own, shared through the single INSTANCE.
 */
package unnamed;

public final class DefaultProvider implements Registry {

    public static final DefaultProvider INSTANCE = new DefaultProvider();
}
