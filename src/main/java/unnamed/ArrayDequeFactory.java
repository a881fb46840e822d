package unnamed;

import com.google.gson.internal.ConstructorConstructor;

import java.util.ArrayDeque;

/**
 * Each call returns a new, empty ArrayDeque; the ConstructorConstructor argument is ignored.
 */
public class ArrayDequeFactory implements ObjectFactory {

    public ArrayDequeFactory(ConstructorConstructor unused) {
    }

    @Override
    public Object create() {
        return new ArrayDeque<>();
    }
}
