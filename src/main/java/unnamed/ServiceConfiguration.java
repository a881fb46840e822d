/*
 * Holds a login server's authorization and token endpoints. FetchTask reads them from a discovery
 * document: in the background it GETs and parses the JSON, or records an AuthException. On the UI
 * thread it passes both to the callback, with exactly one of them non-null.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The login server's endpoints, as its OpenID Connect discovery document names them.
 */
public class ServiceConfiguration {
    public final Uri authorizationEndpoint;
    public final Uri tokenEndpoint;

    public ServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
        this.tokenEndpoint = tokenEndpoint;
    }

    /** Receives the configuration that was read, or the error that stopped the fetch. */
    public interface FetchCallback {
        void onFetchCompleted(ServiceConfiguration serviceConfiguration, AuthException ex);
    }

    /** Reads the discovery document off the UI thread and reports to the callback on it. */
    public static class FetchTask extends AsyncTask<Void, Void, ServiceConfiguration> {
        public final Uri discoveryUri;
        public final ConnectionBuilder connectionBuilder;
        public final FetchCallback callback;
        public AuthException exception;

        public FetchTask(Uri discoveryUri, ConnectionBuilder connectionBuilder, FetchCallback callback) {
            this.discoveryUri = discoveryUri;
            this.connectionBuilder = connectionBuilder;
            this.callback = callback;
        }

        @Override
        protected ServiceConfiguration doInBackground(Void... voids) {
            InputStream is = null;
            try {
                HttpURLConnection conn = connectionBuilder.openConnection(discoveryUri);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                JSONObject json = new JSONObject(ServiceLocator.readStream(is));
                // getString throws JSONException when either key is missing. A document without
                // both endpoints is then reported as a parse error instead of a half-filled
                // configuration.
                return new ServiceConfiguration(Uri.parse(json.getString("authorization_endpoint")),
                        Uri.parse(json.getString("token_endpoint")));
            } catch (IOException ex) {
                AuthLogger.getInstance().log(Log.DEBUG, ex, "Network error when retrieving discovery document");
                // Failures to connect or to read the stream are wrapped as NETWORK_ERROR, keeping
                // the cause.
                exception = AuthException.fromTemplate(AuthException.Errors.NETWORK_ERROR, ex);
            } catch (JSONException ex) {
                AuthLogger.getInstance().log(Log.DEBUG, ex, "Error parsing discovery document");
                exception = AuthException.fromTemplate(AuthException.Errors.JSON_DESERIALIZATION_ERROR, ex);
            } finally {
                // The stream is closed on every path. A failure to close is ignored, since the
                // result or error is already decided.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Reached only after a caught error, with exception already set.
            return null;
        }

        @Override
        protected void onPostExecute(ServiceConfiguration configuration) {
            // Runs on the UI thread; a null configuration always arrives with exception set.
            callback.onFetchCompleted(configuration, exception);
        }
    }
}
