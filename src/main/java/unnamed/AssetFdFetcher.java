/*
 * Supplies Glide with a ParcelFileDescriptor for an asset path. The parent fetcher handles the
 * loading flow; this subclass opens the descriptor, closes it when Glide is done, and reports the
 * data type.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.AssetPathFetcher;

import java.io.IOException;

/**
 * Fetches a {@link ParcelFileDescriptor} for an asset from the asset manager.
 */
public class AssetFdFetcher extends AssetPathFetcher<ParcelFileDescriptor> {
    public AssetFdFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    @Override
    public ParcelFileDescriptor loadResource(AssetManager assetManager, String path) throws IOException {
        // openFd works only for assets stored uncompressed in the package; for others it throws an
        // IOException, which propagates to the caller.
        return assetManager.openFd(path).getParcelFileDescriptor();
    }

    @Override
    public void close(ParcelFileDescriptor data) throws IOException {
        data.close();
    }

    @Override
    public Class<ParcelFileDescriptor> getDataClass() {
        return ParcelFileDescriptor.class;
    }
}
