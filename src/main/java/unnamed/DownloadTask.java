/*
 * Fetches one URL into a file on the calling thread. run decides whether a download is needed,
 * calls download, then records the outcome in failed and reports it to the optional listener.
 * download streams the HTTP body into a temporary file beside the target and replaces the target
 * only once the whole body is written.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.valrito.noorreader.app.ServerSetting;

/**
 * Downloads a URL to a local file on the thread that runs it and tells its listener how it went.
 */
public class DownloadTask implements Runnable {

    public interface DownloadListener {
        void onComplete(String url, String path);

        void onFailure(String url, Throwable e);
    }

    /** A listener that does nothing; callers override what they need. */
    public static class DefaultDownloadListener implements DownloadListener {
        @Override
        public void onComplete(String url, String path) {
        }

        @Override
        public void onFailure(String url, Throwable e) {
        }
    }

    public final String url;
    public final String path;
    /** When false, a file already at the path is taken as the download. */
    public boolean overwrite;
    public DownloadListener listener;
    public boolean failed;

    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }

    @Override
    public void run() {
        File file = new File(path);
        try {
            // When overwrite is false and the file exists, nothing is fetched, yet the task still
            // counts as done and reports onComplete.
            if (overwrite || !file.exists()) {
                download(file);
            }
            failed = false;
            if (listener != null) {
                listener.onComplete(url, path);
            }
        } catch (Exception e) {
            // Any exception, whether from the request, the stream or the final rename, sets failed
            // and goes to onFailure; nothing is rethrown.
            failed = true;
            if (listener != null) {
                listener.onFailure(url, e);
            }
        }
    }

    public final void download(File file) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ServerSetting.INSTANCE).build();
        Request request = new Request.Builder().url(ServerSetting.resolve(url)).build();
        // For the path /x/a.mbk the bytes go to /x/a.mbk.part first, so an unfinished download
        // never sits at the final path.
        File part = new File(path + ".part");
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            // Missing parent directories are created so the part file, which shares the target's
            // directory, can be opened.
            parent.mkdirs();
        }
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new FileNotFoundException("download failed with HTTP " + response.code() + ": " + url);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        // An existing target is deleted before the rename; if either the delete or the rename
        // fails, the download ends in IOException.
        if (file.exists() && !file.delete() || !part.renameTo(file)) {
            throw new IOException("cannot write " + path);
        }
    }
}
