/*
 * Stream helpers. copy moves bytes in 8 KB chunks, and readBytes and readText gather a whole
 * stream into memory. extract unzips from the app's assets or from disk into a folder, checking
 * that each entry stays inside it. Every stream opened here is closed in a finally block, even
 * when copying fails.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a file as text and unpacks zip files (from the assets or the disk) into a folder.
 */
public class FileUtils {
    public static final String ASSETS_PREFIX = "assets://";

    /** The whole file as UTF-8 text. */
    public static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The whole file is held in memory; bytes that aren't valid UTF-8 become replacement
            // characters rather than an error.
            return new String(readBytes(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Unpacks the zip at source, an "assets://" path or a file path, into targetDir. An entry
     * whose path leads out of targetDir is refused.
     */
    public static void extract(Context context, String source, String targetDir) throws IOException {
        InputStream in = source.startsWith(ASSETS_PREFIX)
                ? context.getAssets().open(source.substring(ASSETS_PREFIX.length()))
                : new FileInputStream(source);
        // The canonical form resolves ".." and links, so the prefix test below compares real
        // locations.
        File base = new File(targetDir).getCanonicalFile();
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(base, entry.getName()).getCanonicalFile();
                // Adding the separator stops a sibling such as /data/out2 from passing for
                // /data/out. An entry such as "../x" resolves outside, throws, and ends the whole
                // extract, and entries written before it stay on disk.
                if (!out.getPath().startsWith(base.getPath() + File.separator)) {
                    throw new IOException("invalid entry name: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are made here, because a zip may list a file before the entry
                    // of its folder.
                    out.getParentFile().mkdirs();
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                    try {
                        // Reading the zip stream yields only the current entry's bytes and then
                        // reports its end, so each output file gets exactly one entry.
                        copy(zip, os);
                    } finally {
                        os.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read blocks until at least one byte arrives or returns -1 at the end, so the loop ends
        // only at end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
