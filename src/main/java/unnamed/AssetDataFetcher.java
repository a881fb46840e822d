package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;

/**
 * Opens and closes the data of one asset path; subclasses say what kind of data it is.
 */
public abstract class AssetDataFetcher<T> {
    public final AssetManager assetManager;
    public final String assetPath;

    public AssetDataFetcher(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    public abstract T openData(AssetManager assetManager, String path) throws IOException;

    public abstract void close(T data) throws IOException;

    public abstract Class<T> getDataClass();
}
