package unnamed;

/**
 * A content entry saved or found through an {@link IContentService}.
 */
public interface ContentEntry {
}
