/*
 * Gson object constructor that creates each instance by invoking one stored constructor with no
 * arguments, turning reflective failures into unchecked errors.
 */
package unnamed;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Construct instances of a type using a no-args constructor.
 */
public class NoArgConstructorFactory implements ObjectConstructor {

    public final Constructor constructor;
    public NoArgConstructorFactory(ConstructorConstructor gson, Constructor constructor) {
        this.constructor = constructor;
    }

    @Override
    public Object construct() {
        try {
            Object[] args = null;
            // Constructor.newInstance accepts a null argument array as zero arguments.
            return constructor.newInstance(args);
        } catch (InstantiationException e) {
            throw new RuntimeException(MessageBuilder.stringBuilderFromOne("Failed to invoke ").append(constructor).append(" with no args").toString(),
                    e);
        } catch (InvocationTargetException e) {
            // The cause is the exception the constructor itself threw, not the reflective wrapper.
            throw new RuntimeException(MessageBuilder.stringBuilderFromOne("Failed to invoke ").append(constructor).append(" with no args").toString(),
                    e.getTargetException());
        } catch (IllegalAccessException e) {
            // An inaccessible constructor is treated as a programming error, not a runtime
            // failure.
            throw new AssertionError(e);
        }
    }
}
