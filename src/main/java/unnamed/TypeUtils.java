/*
 * Turns a reflected type, such as a parameterized one, into its raw class and narrows it.
 * asSubclass throws ClassCastException when the raw class is not a subclass of bound.
 */
package unnamed;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Reflection type helpers for the Gson adapters.
 */
public class TypeUtils {

    /** The raw class of type, checked to be a subclass of bound. */
    public static <T> Class<? extends T> toClass(Type type, Class<T> bound) {
        return $Gson$Types.getRawType(type).asSubclass(bound);
    }
}
