/*
 * Opens an asset stream and decodes all its bytes, read through FileUtils.readBytes, as UTF-8.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads files that the app ships in its assets.
 */
public class AssetReader {

    /** The asset at path as UTF-8 text. */
    public static String readText(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            return new String(FileUtils.readBytes(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
