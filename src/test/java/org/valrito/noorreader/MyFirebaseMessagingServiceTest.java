/*
 * Tests the push message service by building it under Robolectric and handing it RemoteMessages
 * made from key and value pairs. The notifications it posts are read back from the
 * NotificationManager's shadow. The first test follows a book sample from the notification to the
 * AdActivity page and checks the delivery report in AccountEndpoints. The second covers which
 * version fields keep a message hidden and which screen a tap opens for each kind of message.
 */
package org.valrito.noorreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.valrito.noorreader.app.AdActivity;
import org.valrito.noorreader.app.SplashActivity;
import org.valrito.stubs.AccountEndpoints;

@RunWith(StubServerRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * A pushed book sample becomes a notification with its picture; the server is told it was
     * shown, and a tap opens the sample's page.
     */
    @Test
    public void pushedSampleBecomesANotificationThatOpensIt() {
        // Keys and values alternate; id 41 is the number later expected in the delivery report.
        receive("id", "41", "title", "New book", "content", "Read the first pages",
                "imageUrl", "https://portal.example/wp-content/uploads/2019/01/av-policy.png",
                "BookSample", "<p>Chapter 12 <img width=\"300\" src=\"a.png\"/></p>");
        Notification notification = onlyNotification();
        assertEquals("New book", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read the first pages", notification.extras.getString(Notification.EXTRA_TEXT));
        // The picture extra shows that the image from imageUrl was attached to the notification.
        assertNotNull(notification.extras.get(NotificationCompat.EXTRA_PICTURE));
        // The report is sent in the background and arrives after the notification is posted.
        Await.until("the delivery report", () -> AccountEndpoints.delivered().contains(41));

        // The pending intent's saved intent shows what a tap would start, without sending it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        AdActivity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(page.webView).getLastLoadDataWithBaseURL();
        // digits of the text in Persian, those of the markup kept
        assertTrue(html.data, html.data.contains("<p>Chapter \u06F1\u06F2 <img width=\"300\" src=\"a.png\"/></p>"));
    }

    /** Which messages are shown (none with a version object, or with versions without 2) and what a tap opens. */
    @Test
    public void versionsAndTargets() {
        receive("title", "A", "version", "{}");
        receive("title", "B", "versions", "[1]");
        // Both messages are checked together: if either had been posted, the count would be 1 or
        // 2.
        assertEquals(0, notifications().size());

        // A versions list that contains 2 is shown, and its Url makes the tap a plain VIEW of that
        // address.
        receive("title", "C", "versions", "[1,2]", "Url", "https://www.example/news");
        Intent link = shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example/news", link.getDataString());

        // Clearing the notifications lets onlyNotification find message D alone.
        notificationManager().cancelAll();
        // With neither Url nor BookSample, a tap opens the splash screen.
        receive("title", "D");
        Intent start = shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
    }

    /** Hands the service a message as the push host does: a RemoteMessage of the pushed data. */
    private static void receive(String... data) {
        Bundle bundle = new Bundle();
        // data holds key and value pairs in turn; an odd count would read past the end at data[i +
        // 1].
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        // Each message gets a freshly created service instance.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    private static Notification onlyNotification() {
        // Fails unless exactly one notification was posted, then returns it.
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }
}
