package unnamed;

/**
 * A bookmark found through an {@link IContentService}.
 */
public interface BookmarkEntry {
}
