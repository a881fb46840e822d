/*
 * Tests the edit-profile flow. The profile's edit button starts a WebView screen, and the test
 * fetches the same URL itself to check the served page. It then drives the page callbacks to check
 * the delayed reveal of the content. Finally it returns to the profile and waits until the
 * account's changed-user-info flag is reset.
 */
package org.valrito.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.ProfileActivity;
import org.valrito.noorreader.app.ServerSetting;

@RunWith(StubServerRunner.class)
public class WebViewActivityTest {

    @Test
    public void editProfileShowsTheAccountPageAndRereadsTheUserInfo() throws Exception {
        SignIn.as("reader", "reader-pass");
        INoorAccount account = INoorAccount.getInstance();
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup();
        profile.get().findViewById(R.id.btnEdit).performClick();

        // getNextStartedActivity consumes the intent, which is then started as its own activity.
        Intent page = shadowOf(profile.get()).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        String url = shadowOf(web.webView).getLastLoadedUrl();
        // The intent's url extra is resolved by ServerSetting.resolve into exactly the URL the
        // WebView loads.
        assertEquals(ServerSetting.resolve(page.getStringExtra("url")), url);
        // The page is fetched directly because Robolectric's WebView renders nothing; the failure
        // message is the page's HTML.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("EditProfile") && html.contains("Account: reader"));
        }
        // the WebView's callbacks for the loaded page: the page shows 250 ms after it finished
        web.webViewClient.onPageStarted(web.webView, url, null);
        web.webViewClient.onPageFinished(web.webView, url);
        assertEquals(View.INVISIBLE, web.contentLayout.contentView.getVisibility());
        // Moving the looper clock by 250 ms runs the delayed reveal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.VISIBLE, web.contentLayout.contentView.getVisibility());

        // back on the profile, the changed user info is read again from the account server
        web.finish();
        // Pausing then resuming sends the profile back through its resume step, where the user
        // info is read again.
        profile.pause().resume();
        // The flag is kept as the string "false" in the account manager's user data, not as a
        // boolean.
        Await.until("the user info read again",
                () -> "false".equals(account.accountManager.getUserData(account.currentAccount, "userInfoHasChanged")));
    }
}
