/*
 * Shares one builder whose openConnection maps the Uri through ServerSetting.resolve and opens an
 * HttpURLConnection. The connection gets a 15 s connect timeout and a 10 s read timeout and does
 * not follow redirects.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.valrito.noorreader.app.ServerSetting;

/**
 * Opens the connections of the login flow, through ServerSetting.
 */
public final class ConnectionBuilder {
    public static final ConnectionBuilder INSTANCE = new ConnectionBuilder();

    private static final int CONNECTION_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);
    private static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);

    private ConnectionBuilder() {
    }

    public HttpURLConnection openConnection(Uri uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.resolve(uri.toString())).openConnection();
        conn.setConnectTimeout(CONNECTION_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        // Redirects are not followed, so a 3xx response reaches the caller with its Location
        // header for the caller to handle.
        conn.setInstanceFollowRedirects(false);
        return conn;
    }
}
