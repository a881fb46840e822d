package unnamed;

/**
 * A named property of some object, whose values are of one type.
 */
public abstract class ValueProperty {
    public final Class<?> type;
    public final String name;

    public ValueProperty(Class<?> type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Sets the property of obj to value.
     */
    public abstract void setValue(Object obj, Object value);
}
