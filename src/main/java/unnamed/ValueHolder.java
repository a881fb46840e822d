/*
 * Serializable abstract holder of a value that may be absent.
 */
package unnamed;

import java.io.Serializable;

public abstract class ValueHolder<T> implements Serializable {

	public ValueHolder() {
		super();
	}

	public abstract T getValue();

	public abstract boolean hasValue();

}
