/*
 * A set of ints used to skip positions seen before: add reports whether a position is new, and
 * clear empties the set for reuse.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * The node positions already returned by a union, so that each is returned once.
 */
public class PositionCache {
    public final int capacity;
    public final Set<Integer> positions;

    public PositionCache() {
        this(16);
    }

    public PositionCache(int capacity) {
        this.capacity = capacity;
        // capacity only sizes the set at first and limits nothing; the max keeps a negative value
        // away from HashSet, which rejects it.
        this.positions = new HashSet<>(Math.max(capacity, 1));
    }

    /**
     * Adds position; returns false when it was already there.
     */
    public boolean add(int position) {
        return positions.add(position);
    }

    public void clear() {
        positions.clear();
    }
}
