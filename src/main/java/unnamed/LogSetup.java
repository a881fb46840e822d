/*
 * Attaches one rotating FileHandler to the named logger; the static handler is the one-time guard.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Sends the search engine's log (logger "org.valrito.nse") to files in a directory.
 */
public class LogSetup {

    /**
     * 256 * 1024 = 262144 bytes per file before rotating to the next.
     */
    public static final int FILE_LIMIT = 256 * 1024;

    public static FileHandler handler;

    /**
     * Logs to dir/index0.log, index1.log ... keeping at most fileCount files; later calls keep the
     * first setup.
     */
    public static synchronized void setup(String dir, int fileCount) throws IOException {
        if (handler != null) {
            return;
        }
        new File(dir).mkdirs();
        // %g is replaced by the file generation number, and true appends to existing files. If
        // this throws, handler stays null and a later call tries again.
        handler = new FileHandler(new File(dir, "index%g.log").getPath(), FILE_LIMIT, fileCount, true);
        handler.setFormatter(new SimpleFormatter());
        Logger.getLogger("org.valrito.nse").addHandler(handler);
    }
}
