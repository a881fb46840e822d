/*
 * Sends one form-encoded POST with the body "id=<id>" to the delivery address as
 * ServerSetting.resolve returns it, then reads the response code and disconnects.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.valrito.noorreader.app.ServerSetting;

/**
 * Tells the push server that the message with this id was shown; run on its own thread. A failure
 * is only logged.
 */
public class PushMessageTask implements Runnable {
    public static final String DELIVERY_URL = "https://push.example/api/messages/delivered";

    public final int id;

    public PushMessageTask(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.resolve(DELIVERY_URL)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                // try-with-resources closes the body stream before the response is read.
                out.write(("id=" + id).getBytes(StandardCharsets.UTF_8));
            }
            // Reading the code sends the request and waits for the reply; its value is not
            // checked.
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            Log.w("PushMessageTask", "delivery report failed", e);
        }
    }
}
