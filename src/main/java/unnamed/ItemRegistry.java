/*
 * Holds a single static, mutable ArrayList of Entry objects shared by every caller.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered items.
 */
public final class ItemRegistry {
    public static final List<Entry> entries = new ArrayList<>();

    /**
     * One registered item.
     */
    public static final class Entry {
    }
}
