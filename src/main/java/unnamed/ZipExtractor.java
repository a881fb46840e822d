/*
 * Unpacks a zip archive whose path is fixed at construction: each extractTo call opens the file
 * anew with zip4j and writes all its entries under the given directory.
 */
package unnamed;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Unpacks a downloaded zip archive.
 */
public class ZipExtractor {

    public final String zipPath;

    public ZipExtractor(String zipPath) {
        this.zipPath = zipPath;
    }

    /**
     * Extracts every entry of the archive into the directory, keeping the entries' paths.
     */
    public void extractTo(String directory) throws ZipException {
        new ZipFile(zipPath).extractAll(directory);
    }
}
