package unnamed;

import java.util.ArrayDeque;

/**
 * Each call returns a new, empty ArrayDeque; the ConstructorProvider argument is ignored.
 */
public class ArrayDequeFactory implements ObjectFactory {

    public ArrayDequeFactory(ConstructorProvider unused) {
    }

    @Override
    public Object create() {
        return new ArrayDeque<>();
    }
}
