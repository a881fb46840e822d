/*
 * Points an index at a local directory and, in prepare, makes sure that directory exists before it
 * is used.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * An index in a directory on the device.
 */
public class OfflineConfig extends DirectoryConfig {

    public final String path;

    public OfflineConfig(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void prepare() throws IOException {
        File dir = new File(path);
        // An existing directory passes untouched; otherwise mkdirs creates it with any missing
        // parents, and a failure, for example a plain file already at path, throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create index directory " + path);
        }
    }
}
