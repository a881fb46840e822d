package unnamed;

import org.apache.lucene.util.Version;

/**
 * Settings of the search engine.
 */
public class Settings {

    /**
     * Lucene version the indexes and queries follow.
     */
    public final Version value = Version.LUCENE_47;
}
