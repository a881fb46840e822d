/*
 * Reads go straight to the wrapped list without copying, so later changes to it show through.
 * AbstractList makes add, set and remove throw UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of a list as a list of one of its element's supertypes.
 */
public class ListWrapper<T> extends AbstractList<T> {
    public final List<? extends T> list;

    public ListWrapper(List<? extends T> list) {
        this.list = list;
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
