/*
 * Recursively copies a file or folder tree, with an optional filter that judges only files. The
 * bytes are moved by FileUtils.copy.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file or a folder tree, with an optional filter on the files taken.
 */
public class FileSearch {

    /**
     * Copies source to target; a folder is copied with its whole tree. filter (null for all)
     * picks the files; an existing file is replaced only when overwrite is set.
     */
    public static void copy(File source, File target, FileFilter filter, boolean overwrite) throws IOException {
        if (source.isDirectory()) {
            // The folder is created even when the filter later accepts none of its files, so empty
            // folders are copied too.
            target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Folders always pass, so the filter only decides on files. Example: a filter
                    // taking only .nbk files still descends into a/b and copies a/b/x.nbk.
                    if (child.isDirectory() || filter == null || filter.accept(child)) {
                        copy(child, new File(target, child.getName()), filter, overwrite);
                    }
                }
            }
        } else if (overwrite || !target.exists()) {
            // A single-file call needs the target's folder to exist; in the recursion, the
            // parent's mkdirs has already made it.
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            try {
                FileUtils.copy(in, out);
            } finally {
                in.close();
                out.close();
            }
        }
    }
}
