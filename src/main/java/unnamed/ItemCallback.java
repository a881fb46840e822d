/*
 * Declares an empty interface typed by an ItemBase subtype.
 */
package unnamed;

public interface ItemCallback<Item extends ItemBase> {
}
