package unnamed;

import java.lang.reflect.Type;

/**
 * Converts a {@link Type} to another object model.
 *
 * @param <T> The result object model type.
 */
public interface TypeConverter<T> {
  /**
   * Converts the specified {@code type} to another object model.
   *
   * @param type the type to convert.
   * @return an {@link Object} that represents the {@code type}.
   */
  public T convert(Type type);
}
