package unnamed;

/**
 * An entry of an {@link ItemListView}.
 */
public interface ListItem extends ItemBase {
}
