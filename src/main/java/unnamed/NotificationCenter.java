/*
 * A lazily created singleton. notify builds each notification from the application context, so it
 * needs no activity.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppNotification;
import org.valrito.noorreader.app.NotificationActivity;
import org.valrito.noorreader.app.ReaderApp;

/**
 * Posts the app's book notifications (queued, imported, failed) to the system tray; tapping one
 * opens the notification list.
 */
public class NotificationCenter {
    public static NotificationCenter instance;

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    /** Shows message under id, replacing an earlier notification with the same id. */
    public void notify(int id, String message, AppNotification.AppNotificationType type) {
        Context context = ReaderApp.appContext;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app name serves as the channel id, the visible channel name and the notification
        // title.
        String channelId = context.getString(R.string.app_name);
        // Channels exist from Android O on. The channel is created on every call, and Android does
        // nothing when asked to create a channel that already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is required to start an activity from a non-activity context.
        Intent intent = new Intent(context, NotificationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The PendingIntent request code is the type's ordinal, so each type has its own
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes; newer Android releases require a
        // mutability flag. Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_icon_24dp)
                .setContentTitle(channelId)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, type.ordinal(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
