/*
 * Single-method callback that maps an index to its nesting depth.
 */
package unnamed;

/**
 * Gives the depth of an index in a nested structure.
 */
public interface DepthResolver {
    int resolve(int index);
}
