package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens and closes the data behind a content uri; subclasses say what kind of data it is.
 */
public abstract class UriDataFetcher {
    public final ContentResolver contentResolver;
    public final Uri uri;

    public UriDataFetcher(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    public abstract Object openData(Uri uri, ContentResolver resolver) throws FileNotFoundException;

    public abstract void closeData(Object data) throws IOException;

    public abstract Class<?> getDataClass();
}
