/*
 * Tests the logger plugin's schemes. loggerInitialize starts ToastLogger from the envelope's
 * settings, or from the app settings when there is no jsonData. Each level scheme then sends one
 * entry to the stub server's log path. setUp clears ToastLogger's static logger field by
 * reflection so that every test begins uninitialized, and drains entries left by earlier tests.
 * nextLog skips the SDK's internal report, which posts to the same path. Listener replies collect
 * in a thread-safe list.
 */
package com.pridalio.android.gamebase.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GamebaseLoggerPluginTest {

    private static final String LOG = "/logger/v1/log";

    /**
     * Copy-on-write, because listener replies may arrive on other threads while the test counts
     * them.
     */
    private final List<NativeMessage> replies = new CopyOnWriteArrayList<>();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        server = PlatformServer.start(application);
        ToastSdk.initialize(application);
        // Each test starts before the logger does.
        Field logger = ToastLogger.class.getDeclaredField("logger");
        logger.setAccessible(true);
        logger.set(null, null);
        Robolectric.buildActivity(TigerActivity.class).setup();
        new GamebaseLoggerPlugin();
        while (server.next(LOG, 0) != null) {
            // entries of earlier tests
        }
    }

    /** The next entry of the game's loggers; the SDK's internal report writes to the same collector. */
    private JSONObject nextLog() throws InterruptedException {
        JSONObject log;
        // Skips internal-report entries and returns the first other entry, or null when none comes
        // within five seconds.
        do {
            log = server.next(LOG, 5000);
        } while (log != null && "swsf-internal-report".equals(log.optString("projectName")));
        return log;
    }

    private void send(String scheme, String jsonData) {
        // The handle is always 9, and it comes back on the listener replies.
        String envelope = "{\"scheme\":\"" + scheme + "\",\"handle\":9,\"jsonData\":" + JSONObject.quote(jsonData) + "}";
        DelegateManager.getInstance().request(envelope, (json, message) -> replies.add(message));
    }

    private void initialize() {
        send("gamebase://loggerInitialize", "{\"appKey\":\"game-key\",\"zoneType\":\"beta\",\"enableCrashReporter\":false}");
    }

    @Test
    public void initializeStartsTheLoggerAndABadAppKeySendsNothing() throws Exception {
        // An empty app key is refused with a logged message and leaves the logger uninitialized.
        // The info sent next must not reach the collector, because the first entry read later is
        // "after initialize".
        send("gamebase://loggerInitialize", "{\"appKey\":\"\",\"zoneType\":\"real\",\"enableCrashReporter\":false}");
        assertFalse(ToastLogger.isInitialized());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("App key cannot be null or empty")));
        send("gamebase://loggerInfo", "{\"message\":\"before initialize\"}");

        initialize();
        assertTrue(ToastLogger.isInitialized());
        send("gamebase://loggerInfo", "{\"message\":\"after initialize\"}");
        JSONObject log = nextLog();
        assertEquals("after initialize", log.getString("body"));
        assertEquals("game-key", log.getString("projectName"));
        // The zoneType "beta" arrives upper-cased as the service zone "BETA".
        assertEquals("BETA", log.getString("serviceZone"));
    }

    @Test
    public void initializeWithoutConfigurationStartsFromTheAppSettings() throws Exception {
        // An envelope without jsonData makes the plugin fall back to the app settings, whose
        // logger project appears as the projectName.
        DelegateManager.getInstance().request("{\"scheme\":\"gamebase://loggerInitialize\",\"handle\":1}", null);
        send("gamebase://loggerInfo", "{\"message\":\"from the settings\"}");
        assertEquals("starwarsstarfighter-logger", nextLog().getString("projectName"));
    }

    @Test
    public void eachLevelSendsOneEntryWithItsMessageAndFields() throws Exception {
        initialize();
        for (String level : new String[]{"Debug", "Info", "Warn", "Error", "Fatal"}) {
            send("gamebase://logger" + level, "{\"message\":\"" + level + " line\",\"userFields\":{\"stage\":3}}");
            JSONObject log = nextLog();
            // Debug is checked as DEBUG, and the numeric field stage 3 arrives as the string "3".
            assertEquals(level.toUpperCase(), log.getString("logLevel"));
            assertEquals(level + " line", log.getString("body"));
            assertEquals("3", log.getJSONObject("userFields").getString("stage"));
        }
    }

    @Test
    public void setUserFieldIsCarriedByLaterEntries() throws Exception {
        initialize();
        send("gamebase://loggerSetUserField", "{\"key\":\"guild\",\"value\":\"red\"}");
        send("gamebase://loggerWarn", "{\"message\":\"with field\"}");
        assertEquals("red", nextLog().getJSONObject("userFields").getString("guild"));
    }

    @Test
    public void listenerHearsEntriesTakenAndRefusedByTheCollector() throws Exception {
        initialize();
        // Empty jsonData is enough to set the listener.
        send("gamebase://loggerSetListener", "");
        send("gamebase://loggerInfo", "{\"message\":\"taken\"}");
        // An entry without a message is refused by the collector, which the listener reports as
        // code 6048.
        send("gamebase://loggerInfo", "{}");
        // Each call waits up to five seconds for a log request, giving both sends time to reach
        // the collector before the replies are counted.
        nextLog();
        nextLog();
        // Waits up to 50 rounds of 100 ms, five seconds in all, for the two listener replies; the
        // success reply is expected first.
        for (int wait = 0; replies.size() < 2 && wait < 50; wait++) {
            Thread.sleep(100);
        }
        assertEquals(2, replies.size());
        assertEquals("gamebase://loggerListenerOnSuccess", replies.get(0).scheme);
        assertEquals(9, replies.get(0).handle);
        assertEquals("taken", new JSONObject(replies.get(0).jsonData).getString("body"));
        assertEquals("gamebase://loggerListenerOnError", replies.get(1).scheme);
        assertEquals(6048, new JSONObject(replies.get(1).gamebaseError).getInt("code"));
    }
}
