package unnamed;

import java.util.List;

/**
 * Pool listener that empties a list before reuse; any other object type throws ClassCastException.
 */
public class ListClearer implements ObjectPools.Listener {
    @Override
    public void resetList(Object o) {
        ((List) o).clear();
    }
}
