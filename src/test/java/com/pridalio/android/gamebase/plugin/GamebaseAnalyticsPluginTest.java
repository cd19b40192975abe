package com.pridalio.android.gamebase.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseTestHost;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GamebaseAnalyticsPluginTest {

    /** Its launching stability reports at level DEBUG to the log project below. */
    private static final String APP = "swsf-analytics";
    private static final String SET_USER_META = "/gamebase/presence/setUserMeta";
    private static final String LOG = "/logger/v1/log";
    private static final String REPORT = "swsf-analytics-report";

    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = GamebaseTestHost.startActivated();
        server = PlatformServer.start(activity);
        // The instance is not kept; the tests reach the plugin only through DelegateManager
        // requests.
        new GamebaseAnalyticsPlugin();
        // Because || short-circuits, each pass removes one metadata request, or one log entry once
        // no metadata request is left. The loop ends only when both queues answer null.
        while (server.next(SET_USER_META, 0) != null || server.next(LOG, 0) != null) {
            // requests of earlier tests
        }
    }

    private void initializeAndLogin() throws Exception {
        GamebaseTestHost.initialize(activity, APP);
        GamebaseTestHost.login(activity);
    }

    private static void send(String scheme, String jsonData) {
        // jsonData travels as a JSON string inside the envelope, so JSONObject.quote escapes it,
        // while the scheme is pasted in as is. The handle is always 1 and the reply callback is
        // null, so any reply is dropped.
        DelegateManager.getInstance().request("{\"scheme\":\"" + scheme + "\",\"handle\":1,\"jsonData\":"
                + JSONObject.quote(jsonData) + "}", null);
    }

    private static void setGameUserData() {
        // characterClassId is sent here but arrives in the server's metadata as classId.
        send("gamebase://setGameUserData",
                "{\"userLevel\":7,\"channelId\":\"ch-2\",\"characterId\":\"luke\",\"characterClassId\":\"pilot\"}");
    }

    /**
     * The stability code of the next analytics report of the app, running the main thread (where
     * the server's answers arrive) meanwhile; null when none came in time.
     */
    private String nextReport(long timeoutMillis) throws Exception {
        // Polls in 10 ms slices, idling the main looper before each. It returns the first entry of
        // the app's report project whose body starts with GB_TAA_; every other entry it pops
        // meanwhile is discarded.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject log = server.next(LOG, 10);
            if (log != null && REPORT.equals(log.optString("projectName")) && log.getString("body").startsWith("GB_TAA_")) {
                return log.getString("body");
            }
        }
        return null;
    }

    private static boolean warned(int code) {
        // The trailing comma makes the match exact: for code 1, the text "code":1, matches, while
        // "code":12, does not.
        return ShadowLog.getLogsForTag("GamebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("\"code\":" + code + ","));
    }

    @Test
    public void setGameUserDataSendsTheUsersMetaAndTheReportLogsIt() throws Exception {
        initializeAndLogin();
        String userId = Gamebase.getUserID();

        setGameUserData();

        JSONObject sent = server.next(SET_USER_META, 5000);
        assertEquals(userId, sent.getJSONObject("header").getString("userId"));
        JSONObject meta = sent.getJSONObject("payload").getJSONObject("userMetaData");
        assertEquals(7, meta.getInt("userLevel"));
        assertEquals("ch-2", meta.getString("channelId"));
        assertEquals("luke", meta.getString("characterId"));
        assertEquals("pilot", meta.getString("classId"));
        assertEquals("GB_TAA_SET_GAME_USER_DATA_SUCCESS", nextReport(5000));
    }

    @Test
    public void beforeInitializeItStopsAtCode1AndBeforeLoginAtCode2() throws Exception {
        setGameUserData();
        // Before initialize, the call stops with warning code 1.
        assertTrue(warned(1));

        GamebaseTestHost.initialize(activity, APP);
        // Initializing alone raises no code-2 warning; only the next call made without a login
        // does.
        assertFalse(warned(2));
        send("gamebase://traceLevelUp", "{\"userLevel\":8,\"levelUpTime\":1700000000000}");
        assertTrue(warned(2));
        // Neither early call may reach the server, which 500 ms without a metadata request
        // confirms.
        assertNull(server.next(SET_USER_META, 500));
    }

    @Test
    public void traceLevelUpSendsTheNewLevelAndItsTime() throws Exception {
        initializeAndLogin();
        setGameUserData();
        // Takes the setGameUserData request off the queue so that the next read finds the level-up
        // request.
        server.next(SET_USER_META, 5000);

        send("gamebase://traceLevelUp", "{\"userLevel\":8,\"levelUpTime\":1700000000000}");

        JSONObject meta = server.next(SET_USER_META, 5000).getJSONObject("payload").getJSONObject("userMetaData");
        assertEquals(8, meta.getInt("userLevel"));
        assertEquals(1700000000000L, meta.getLong("levelUpTime"));
        // The character set earlier is still carried in the level-up request's metadata.
        assertEquals("luke", meta.getString("characterId"));
    }

    @Test
    public void loggingInAsAnotherUserDropsTheUserDataAndTheReportLogsTheReset() throws Exception {
        initializeAndLogin();
        String firstUser = Gamebase.getUserID();
        setGameUserData();
        server.next(SET_USER_META, 5000);
        boolean[] withdrawn = {false};
        Gamebase.withdraw(activity, exception -> withdrawn[0] = true);
        GamebaseTestHost.waitFor(() -> withdrawn[0]);
        // Drains, in one-second windows, the reports caused by the first user's data, so the next
        // report read belongs to the new login.
        while (nextReport(1000) != null) {
            // the reports of the first user's data
        }

        GamebaseTestHost.login(activity);
        assertNotEquals(firstUser, Gamebase.getUserID());
        assertEquals("GB_TAA_RESET_USER_LEVEL", nextReport(5000));

        send("gamebase://traceLevelUp", "{\"userLevel\":2,\"levelUpTime\":1700000000000}");
        JSONObject meta = server.next(SET_USER_META, 5000).getJSONObject("payload").getJSONObject("userMetaData");
        assertEquals(2, meta.getInt("userLevel"));
        // Only the new level is sent, and no characterId from the withdrawn user carries over.
        assertFalse(meta.has("characterId"));
    }
}
