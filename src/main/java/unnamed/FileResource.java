/*
 * Resolves an image name to a File under directory/Image/name; nothing checks that the file
 * exists.
 */
package unnamed;

import java.io.File;

/**
 * Finds the images of a book in the Image folder of its directory.
 */
public class FileResource implements TextBuilder.TextOptions {
    public final File directory;

    public FileResource(File directory) {
        this.directory = directory;
    }

    @Override
    public File getFile(String name) {
        return new File(directory, "Image" + File.separator + name);
    }
}
