/*
 * Process-wide singleton that caches Typefaces by asset path. load turns the given name into an
 * asset path and creates each typeface from the assets only once. loadFont, loadTypeface and
 * getTypeface are aliases. getInstance and load are both synchronized, so concurrent callers share
 * one instance and one cache entry.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts that the app ships in its assets, each once per process.
 */
public class FontLoader {
    public static FontLoader instance;

    public final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized FontLoader getInstance() {
        if (instance == null) {
            instance = new FontLoader();
        }
        return instance;
    }

    /**
     * The font at path: an "assets://" path, an asset path, or a bare name that stands for
     * fonts/NAME.ttf in the assets.
     */
    public synchronized Typeface load(Context context, String path) {
        String asset;
        if (path.startsWith(FileUtils.ASSETS_PREFIX)) {
            asset = path.substring(FileUtils.ASSETS_PREFIX.length());
        } else if (path.indexOf('/') >= 0 || path.endsWith(".ttf")) {
            asset = path;
        } else {
            asset = "fonts/" + path + ".ttf";
        }
        // The key is the resolved asset path, so "a" and "fonts/a.ttf" share one entry. When the
        // asset is missing, createFromAsset throws and nothing is cached.
        Typeface typeface = cache.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            cache.put(asset, typeface);
        }
        return typeface;
    }

    public Typeface loadFont(Context context, String font) {
        return load(context, font);
    }

    public Typeface loadTypeface(Context context, String font) {
        return load(context, font);
    }

    public Typeface getTypeface(Context context, String font) {
        return load(context, font);
    }
}
