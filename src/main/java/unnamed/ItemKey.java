package unnamed;

/**
 * Key of an item of an {@link IContentService}.
 */
public interface ItemKey {
}
