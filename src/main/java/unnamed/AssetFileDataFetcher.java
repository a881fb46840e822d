/*
 * Glide data fetcher that opens a content Uri as a read-only AssetFileDescriptor through the
 * ContentResolver, reports that type as its data class and closes the descriptor when Glide hands
 * it back.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.bumptech.glide.load.data.LocalUriFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class AssetFileDataFetcher extends LocalUriFetcher {
    public AssetFileDataFetcher(ContentResolver resolver, Uri uri) {
        super(resolver, uri);
    }

    @Override
    public void close(Object data) throws IOException {
        ((AssetFileDescriptor) data).close();
    }

    @Override
    public Class<AssetFileDescriptor> getDataClass() {
        return AssetFileDescriptor.class;
    }

    @Override
    public Object loadResource(Uri uri, ContentResolver resolver) throws FileNotFoundException {
        // A null descriptor becomes a FileNotFoundException naming the Uri, so a load that
        // succeeds returns a non-null descriptor.
        AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
        if (fd == null) {
            throw new FileNotFoundException(MessageBuilder.prefixUri("FileDescriptor is null for: ", uri));
        } else {
            return fd;
        }
    }
}
