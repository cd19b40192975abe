/*
 * Tests the contact plugin through DelegateManager. The requestContactURL schemes answer with a
 * customer-service URL built from the app configuration and the logged-in user. The openContact
 * schemes show that URL in GamebaseWebViewActivity and answer only when the screen closes. Replies
 * from the callback collect in a thread-safe list; reply(n) waits until the nth one has arrived.
 * setUp logs out any user left by an earlier test and logs in again, so each test has its own
 * AuthToken and no stale started screens.
 */
package com.pridalio.android.gamebase.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseTestHost;
import com.pridalio.android.gamebase.GamebaseWebViewActivity;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GamebaseContactPluginTest {

    /**
     * Copy-on-write, because the request callback may add replies from another thread while
     * waitFor reads the size.
     */
    private final List<NativeMessage> replies = new CopyOnWriteArrayList<>();
    private TigerActivity game;
    private AuthToken user;

    @Before
    public void setUp() throws Exception {
        game = GamebaseTestHost.startInitialized();
        // A user still logged in from an earlier test is logged out first, so the login below
        // gives a new session.
        if (Gamebase.getUserID() != null) {
            boolean[] done = {false};
            Gamebase.logout(game, exception -> done[0] = true);
            GamebaseTestHost.waitFor(() -> done[0]);
        }
        user = GamebaseTestHost.login(game);
        // Clears screens started during login, so the later peek finds only the contact web view.
        shadowOf(game).clearNextStartedActivities();
        new GamebaseContactPlugin();
    }

    private void send(String scheme, int handle, String jsonData) {
        // Gson escapes the jsonData string inside the envelope. A null jsonData is written as a
        // JSON null property.
        JsonObject envelope = new JsonObject();
        envelope.addProperty("scheme", scheme);
        envelope.addProperty("handle", handle);
        envelope.addProperty("jsonData", jsonData);
        DelegateManager.getInstance().request(envelope.toString(), (json, message) -> replies.add(message));
    }

    /**
     * count is 1-based and replies are kept in arrival order; for example, reply(2) waits for two
     * replies and returns the second.
     */
    private NativeMessage reply(int count) throws InterruptedException {
        GamebaseTestHost.waitFor(() -> replies.size() >= count);
        return replies.get(count - 1);
    }

    private static int codeOf(NativeMessage reply) throws Exception {
        // gamebaseError holds JSON text whose code field carries the error number.
        return new JSONObject(reply.gamebaseError).getInt("code");
    }

    @Test
    public void requestContactUrlAnswersTheCsUrlWithTheClientTheUserExtraDataAndAFreshTicket() throws Exception {
        send("gamebase://requestContactURLWithConfiguration", 5,
                "{\"userName\":\"Luke Sky\",\"extraData\":{\"ship\":\"x-wing\"},\"additionalURL\":\"/faq\"}");
        NativeMessage reply = reply(1);
        assertNull(reply.gamebaseError);
        assertEquals(5, reply.handle);
        Uri url = Uri.parse(reply.jsonData);
        // additionalURL "/faq" is appended to the contact path.
        assertEquals("/contact/swsf-gamebase/faq", url.getPath());
        assertEquals("1.0.0", url.getQueryParameter("clientVersion"));
        assertEquals("GG", url.getQueryParameter("storeCode"));
        assertEquals("Luke Sky", url.getQueryParameter("userName"));
        // extraData comes back in the query as its JSON text.
        assertEquals("{\"ship\":\"x-wing\"}", url.getQueryParameter("extraData"));
        assertEquals("openContact", url.getQueryParameter("purpose"));
        assertEquals(user.getUserId(), url.getQueryParameter("userId"));

        send("gamebase://requestContactURL", 6, null);
        Uri plain = Uri.parse(reply(2).jsonData);
        assertEquals("/contact/swsf-gamebase", plain.getPath());
        assertNull(plain.getQueryParameter("userName"));
        // Each request gets its own non-empty ticket, so two requests never share one.
        assertNotEquals(url.getQueryParameter("ticket"), plain.getQueryParameter("ticket"));
        assertFalse(plain.getQueryParameter("ticket").isEmpty());
    }

    @Test
    public void withoutACsUrlTheAnswerIs6911AndABadConfigurationRepliesOnceWith4() throws Exception {
        boolean[] done = {false};
        // Re-initializes with an app ID whose configuration has no customer-service URL, which the
        // next request must report as code 6911 with no URL.
        Gamebase.initialize(game, GamebaseConfiguration.newBuilder("swsf-no-cs", "1.0.0", "GG").build(),
                (launchingInfo, exception) -> done[0] = true);
        GamebaseTestHost.waitFor(() -> done[0]);
        send("gamebase://requestContactURLWithConfiguration", 8, "{\"additionalURL\":\"/faq\"}");
        assertEquals(6911, codeOf(reply(1)));
        assertNull(replies.get(0).jsonData);

        // Malformed jsonData is answered at once: the size is checked right after the sends
        // without waiting, and each bad request gets exactly one reply with code 4.
        send("gamebase://requestContactURLWithConfiguration", 9, "{not json");
        send("gamebase://openContactWithConfiguration", 10, "{not json");
        assertEquals(3, replies.size());
        assertEquals(4, codeOf(replies.get(1)));
        assertEquals(10, replies.get(2).handle);
        assertEquals(4, codeOf(replies.get(2)));
    }

    @Test
    public void openContactShowsTheUrlInTheWebViewRefusesASecondOpenAndRepliesOnClose() throws Exception {
        send("gamebase://openContactWithConfiguration", 11, "{\"userName\":\"Leia\"}");
        // Robolectric only records the started intent, so the web view activity is built and set
        // up from it by hand.
        GamebaseTestHost.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<GamebaseWebViewActivity> controller =
                Robolectric.buildActivity(GamebaseWebViewActivity.class, intent).setup();
        WebView webView = controller.get().findViewById(R.id.gamebase_webview);
        Uri shown = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/contact/swsf-gamebase", shown.getPath());
        assertEquals("Leia", shown.getQueryParameter("userName"));
        assertFalse(shown.getQueryParameter("ticket").isEmpty());
        // Opening sends no reply while the screen is still showing.
        assertTrue(replies.isEmpty());

        // A second open while the first is showing is refused at once with code 6913, and the
        // refusal carries the refused request's handle, 12.
        send("gamebase://openContact", 12, null);
        assertEquals(12, reply(1).handle);
        assertEquals(6913, codeOf(replies.get(0)));

        controller.get().findViewById(R.id.gamebase_webview_close_button).performClick();
        controller.pause().stop().destroy();
        // Closing answers the original open with its own scheme and handle 11, and no error.
        NativeMessage closed = reply(2);
        assertEquals("gamebase://openContactWithConfiguration", closed.scheme);
        assertEquals(11, closed.handle);
        assertNull(closed.gamebaseError);
    }
}
