/*
 * Robolectric tests drive the push plugin the way the game engine does: each JSON envelope goes
 * through DelegateManager.request, and its asynchronous reply is collected in a shared list. setUp
 * starts the server, initializes, creates the push provider, logs in, builds the plugin and drains
 * earlier token uploads, so that server.next(TOKENS, ...) afterwards sees only this test's
 * uploads. Registration tests read the uploaded token body from the server, while query tests read
 * the plugin's replies.
 */
package com.pridalio.android.gamebase.plugin;

import static com.pridalio.android.gamebase.GamebaseTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalio.android.gamebase.GamebaseTestHost;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.push.GamebasePushInitProvider;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GamebasePushPluginTest {

    private static final String TOKENS = "/push/v1/appkeys/swsf-push/tokens";
    private static final String AGREEMENT =
            "{\"pushEnabled\":true,\"adAgreement\":true,\"adAgreementNight\":false,\"displayLanguageCode\":\"ko\"}";
    private static final String OPTIONS = "{\"foregroundEnabled\":true,\"badgeEnabled\":false,\"priority\":2}";

    /**
     * A copy-on-write list, so waitFor can read its size while a reply may be added off the test
     * thread.
     */
    private final List<NativeMessage> replies = new CopyOnWriteArrayList<>();
    private PlatformServer server;
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(RuntimeEnvironment.getApplication());
        Activity activity = GamebaseTestHost.startInitialized();
        Robolectric.setupContentProvider(GamebasePushInitProvider.class);
        userId = GamebaseTestHost.login(activity).getUserId();
        // Constructed only for its side effect; the instance is not kept.
        new GamebasePushPlugin();
        // With a timeout of 0 the loop only takes uploads already queued and stops at the first
        // null.
        while (server.next(TOKENS, 0) != null) {
            // registrations of earlier tests
        }
    }

    /** Sends one engine envelope and waits for its reply. */
    private NativeMessage send(String scheme, String jsonData, String extraData) throws InterruptedException {
        // The count before sending tells waitFor when this envelope's reply has arrived; the last
        // element is then taken as that reply.
        int before = replies.size();
        // JSONObject.quote turns jsonData and extraData into JSON string values, escaping their
        // inner quotes, and a null argument leaves the key out of the envelope.
        String envelope = "{\"scheme\":\"" + scheme + "\",\"handle\":3"
                + (jsonData == null ? "" : ",\"jsonData\":" + JSONObject.quote(jsonData))
                + (extraData == null ? "" : ",\"extraData\":" + JSONObject.quote(extraData)) + "}";
        DelegateManager.getInstance().request(envelope, (json, message) -> replies.add(message));
        waitFor(() -> replies.size() > before);
        return replies.get(replies.size() - 1);
    }

    @Test
    public void registerPushKeepsTheTokenWithTheUserAndTheAgreement() throws Exception {
        assertNull(send("gamebase://registerPush", AGREEMENT, null).gamebaseError);
        JSONObject registered = server.next(TOKENS, 5000);
        // The uploaded body renames the agreement fields: adAgreement true becomes advertisements,
        // adAgreementNight false becomes nightAdvertisements and displayLanguageCode "ko" becomes
        // language.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registered.getString("token"));
        assertEquals(userId, registered.getString("userId"));
        assertEquals("ko", registered.getString("language"));
        assertTrue(registered.getJSONObject("agreement").getBoolean("advertisements"));
        assertFalse(registered.getJSONObject("agreement").getBoolean("nightAdvertisements"));

        assertNull(send("gamebase://registerPushWithOption", AGREEMENT, OPTIONS).gamebaseError);
        assertEquals(userId, server.next(TOKENS, 5000).getString("userId"));

        // Taken before the malformed request so the check below can prove it gets exactly one
        // reply.
        int before = replies.size();
        NativeMessage refused = send("gamebase://registerPush", "{not json", null);
        // The malformed jsonData is refused with error code 4, and no token upload may follow
        // within 500 ms.
        assertEquals(4, new JSONObject(refused.gamebaseError).getInt("code"));
        assertNull(server.next(TOKENS, 500));
        // Running the main looper's pending tasks lets any late second reply arrive before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, replies.size());
    }

    @Test
    public void queriesAnswerTheRegistrationTheTokenAndTheKeptOptions() throws Exception {
        send("gamebase://registerPushWithOption", AGREEMENT, OPTIONS);

        JSONObject configuration = new JSONObject(send("gamebase://queryPush", null, null).jsonData);
        // Both sides are parsed and printed by org.json, so the answer must hold the same fields
        // and values as the registered agreement.
        assertEquals(new JSONObject(AGREEMENT).toString(), configuration.toString());

        JSONObject tokenInfo = new JSONObject(send("gamebase://queryTokenInfo", null, null).jsonData);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), tokenInfo.getString("token"));
        assertEquals(userId, tokenInfo.getString("userId"));
        assertEquals("FCM", tokenInfo.getString("pushType"));
        // Unlike the uploaded registration, the token info keeps the agreement under the key
        // adAgreement.
        assertTrue(tokenInfo.getJSONObject("agreement").getBoolean("adAgreement"));

        // With a null callback the request's return value is the answer itself, holding the
        // options kept from registerPushWithOption.
        JSONObject options = new JSONObject(DelegateManager.getInstance().request(
                "{\"scheme\":\"gamebase://getNotificationOptions\",\"handle\":4}", null));
        assertTrue(options.getBoolean("foregroundEnabled"));
        assertFalse(options.getBoolean("badgeEnabled"));
        assertEquals(2, options.getInt("priority"));
    }
}
