/*
 * Turns Firebase Cloud Messaging data messages into system notifications. onMessageReceived copies
 * known keys from the data map into a PushPayload and lets its version fields decide whether
 * showNotification runs; any exception while reading drops the message. showNotification picks the
 * tap target, optionally attaches a downloaded picture, posts the notification and then starts a
 * PushMessageTask with the payload id on a new thread.
 */
package org.valrito.noorreader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.valrito.noorreader.R;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.valrito.noorreader.app.AdActivity;
import org.valrito.noorreader.app.ServerSetting;
import org.valrito.noorreader.app.SplashActivity;

import unnamed.PushMessageTask;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final int DEFAULT_ID = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Messages without data entries are ignored entirely; values are read from a raw Map
            // and cast to String.
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            Map data = remoteMessage.getData();

            PushPayload payload;
            try {
                payload = new PushPayload();
                if (data.containsKey("id")) {
                    // A non-numeric id throws NumberFormatException, which the catch below turns
                    // into a silently dropped message; an absent id leaves 0.
                    payload.id = Integer.parseInt((String) data.get("id"));
                }
                if (data.containsKey("title")) {
                    payload.title = (String) data.get("title");
                }
                if (data.containsKey("imageUrl")) {
                    payload.imageUrl = (String) data.get("imageUrl");
                }
                if (data.containsKey("content")) {
                    payload.content = (String) data.get("content");
                }
                if (data.containsKey("BookSample")) {
                    payload.bookSample = (String) data.get("BookSample");
                }
                if (data.containsKey("Url")) {
                    payload.url = (String) data.get("Url");
                }

                Gson gson = new Gson();
                if (data.containsKey("version")) {
                    payload.version = gson.fromJson((String) data.get("version"), PushVersion.class);
                }
                if (data.containsKey("versions")) {
                    // The TypeToken keeps the element type, so Gson yields Integer values and
                    // contains(2) below can match; "[2,3]" becomes [2, 3].
                    java.lang.reflect.Type listType = new TypeToken<ArrayList<Integer>>() {
                    }.getType();
                    List<Integer> versions = (List<Integer>) gson.fromJson((String) data.get("versions"),
                            listType);
                    payload.versions.addAll(versions);
                }

                // Display rule, traced: any parsed version suppresses the message; otherwise
                // versions [1,2] shows it, [] shows it, and [1,3] falls through every branch so
                // nothing is shown.
                if (payload.version != null) {
                    // payloads carrying a version object are not shown
                } else if (payload.versions.contains(2)) {
                    showNotification(payload);
                } else if (payload.version == null && payload.versions.isEmpty()) {
                    showNotification(payload);
                }

            } catch (Exception e) {
                // malformed payloads are ignored
            }

        }
    }

    /**
     * Filled field by field from the data map; absent keys leave id at 0 and strings null, and
     * versions starts empty so contains and isEmpty never meet null.
     */
    public class PushPayload {
        public int id;
        public String title;
        public String imageUrl;
        public String content;
        public String bookSample;
        public String url;
        public PushVersion version;
        public List<Integer> versions = new ArrayList<>();
    }

    public class PushVersion {
    }

    public final void showNotification(PushPayload payload) {
        Intent intent;
        // Book sample wins over url: when both are set, the sample HTML travels as the book_sample
        // extra that AdActivity reads and renders.
        if (payload.bookSample != null && payload.bookSample.length() > 0) {
            intent = new Intent(getApplicationContext(), AdActivity.class);
            intent.putExtra("book_sample", payload.bookSample);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (payload.url != null && payload.url.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(payload.url));
            intent.putExtra("title", payload.title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the PendingIntent fire once; FLAG_IMMUTABLE keeps its intent fixed,
        // which recent Android releases require a PendingIntent to declare.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, DEFAULT_ID, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The app name serves as the channel id here and as the channel name when the channel is
        // created below.
        String channelId = getString(R.string.app_name);
        Uri notificationSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icon = BitmapFactory
                .decodeResource(this.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this, channelId);
        notificationBuilder.setLargeIcon(icon);
        // small icon resource
        notificationBuilder.setSmallIcon(R.mipmap.ic_notification);
        notificationBuilder.setContentTitle(payload.title);
        notificationBuilder.setContentText(payload.content);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(notificationSound);
        notificationBuilder.setContentIntent(pendingIntent);

        // The picture is fetched synchronously on the calling thread; on IOException bigPicture
        // stays null and the style is still attached.
        if (payload.imageUrl != null && !payload.imageUrl.isEmpty()) {
            Bitmap bigPicture = null;
            try {

                URL imageUrl = new URL(ServerSetting.resolve(payload.imageUrl));
                bigPicture = BitmapFactory.decodeStream(((URLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection())).getInputStream());
            } catch (IOException e) {
                // shown without the picture
            }
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bigPicture);
            notificationBuilder.setStyle(style);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; the channel is created on every call, so
        // it is present before notify.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The id is whole seconds since the epoch reduced modulo Integer.MAX_VALUE, so
        // notifications usually get distinct ids; two posted at 10,400 ms and 10,900 ms would both
        // get 10, and the second replaces the first.
        notificationManager.notify((int) (new Date().getTime() / 1000
                % Integer.MAX_VALUE), notificationBuilder.build());
        int id = payload.id;

        // Started only after notify, on a plain thread, with the payload id, which is 0 when the
        // message had none.
        new Thread(new PushMessageTask(id)).start();

    }
}
