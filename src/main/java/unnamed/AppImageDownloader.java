/*
 * Each network image URI is rewritten through ServerSetting.resolve before the base downloader
 * fetches it. Other schemes still go through BaseImageDownloader unchanged.
 */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import org.valrito.noorreader.app.ServerSetting;

/**
 * The image loader's downloader: network images are fetched from the address the server setting
 * gives for their URL.
 */
public class AppImageDownloader extends BaseImageDownloader {

    public AppImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        // extra is passed on untouched, so the loader's options still reach the base request.
        return super.getStreamFromNetwork(ServerSetting.resolve(imageUri), extra);
    }
}
