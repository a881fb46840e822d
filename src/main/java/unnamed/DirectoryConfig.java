/*
 * Abstract place of an index: a path plus a setup step that may fail with IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * Where an index lives.
 */
public abstract class DirectoryConfig {

    public abstract String getPath();

    /**
     * Makes the location ready before the index is opened.
     */
    public abstract void prepare() throws IOException;
}
