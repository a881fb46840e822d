/*
 * Reads a whole asset into memory and decodes it as UTF-8, turning any IOException into a null
 * result instead of throwing it.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads files that the app ships in its assets.
 */
public final class AssetUtils {

    private AssetUtils() {
    }

    /** The UTF-8 text of the asset at path; null when it is missing or unreadable. */
    public static String readText(Context context, String path) {
        // try-with-resources closes the stream on every path, including the null return.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream; a read of 0
            // bytes would also end the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
