package unnamed;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayDeque;

/**
 * Each call returns a new, empty ArrayDeque; the ConstructorConstructor argument is ignored.
 */
public class ArrayDequeFactory implements ObjectConstructor {

    public ArrayDequeFactory(ConstructorConstructor unused) {
    }

    @Override
    public Object construct() {
        return new ArrayDeque<>();
    }
}
