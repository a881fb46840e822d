package unnamed;

import android.util.Property;

/**
 * Property whose values are Integer; boxed sets are unboxed into setIntValue.
 */
public abstract class IntegerProperty<T> extends Property
{
    public IntegerProperty(String propertyName)
    {
        super(Integer.class, propertyName);
    }

    /**
     * Sets the given int value on the object.
     */
    public abstract void setIntValue(T object, int value);

    /**
     * Unboxes the value and passes it to {@link #setIntValue(Object, int)}.
     */
    public final void setIntegerValue(T object, Integer value) {
        // A null value throws here when it is unboxed.
        setIntValue(object, value.intValue());
    }

    @Override
    public void set(Object obj, Object value) {
        // Throws ClassCastException when value is not an Integer.
        setIntegerValue((T) obj, (Integer) value);
    }
}
