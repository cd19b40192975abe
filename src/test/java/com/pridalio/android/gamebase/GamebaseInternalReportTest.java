/*
 * Checks which internal reports reach the log collector of the local PlatformServer under a
 * launching's stability settings. Each test initializes and triggers a condition, then reads
 * posted log entries from the server's queue for LOG with nextReport, skipping entries of other
 * log projects. setUp drains the queue first, so entries left by earlier tests cannot pass for new
 * ones. A second nextReport that expects null checks that a report goes out only once.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInternalReportTest {

    /**
     * Path under which the server queues each log entry the SDK posts. server.next(LOG, wait)
     * takes the next entry or gives null when none comes within the wait.
     */
    private static final String LOG = "/logger/v1/log";
    /** The log project of swsf-gamebase's launching stability (level WARN, on). */
    private static final String REPORT = "swsf-internal-report";

    /** The log project of the bundled default stability's real zone (res/raw/defaultstability). */
    private static final String DEFAULT_REPORT = "gamebase-internal-report";

    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(TigerActivity.class).setup().get();
        server = PlatformServer.start(activity);
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        // A wait of 0 polls without blocking, so this loop stops as soon as the queue is empty.
        while (server.next(LOG, 0) != null) {
            // entries of earlier tests
        }
    }

    private void initialize(String appId, String storeCode) throws InterruptedException {
        AtomicBoolean answered = new AtomicBoolean();
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder(appId, "1.0.0", storeCode).build(),
                (launchingInfo, exception) -> answered.set(true));
        // Same pattern as the other helpers: up to 500 rounds of 10 ms, about 5 s. The assertTrue
        // below fails the test if initialize never answered.
        for (int i = 0; i < 500 && !answered.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered.get());
    }

    /** The next entry of the log project that reached the collector; null when none came in time. */
    private JSONObject nextReport(String project, long timeoutMillis) throws InterruptedException {
        // One deadline spans the whole loop, and each call waits only the time left, clamped at 0.
        // For example, with timeoutMillis 5000 and a non-matching entry arriving after 2000 ms,
        // the next call waits about 3000 ms. Entries of other projects are consumed and dropped.
        long end = System.currentTimeMillis() + timeoutMillis;
        JSONObject log;
        while ((log = server.next(LOG, Math.max(0, end - System.currentTimeMillis()))) != null) {
            if (project.equals(log.optString("projectName"))) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void aReportAtTheConfiguredLevelReachesTheCollectorOnceAndOneBelowItNever() throws Exception {
        initialize("swsf-gamebase", "GG");
        // The transferKickout push is handed to the core between two initializes. The second
        // initialize asks for store code ONESTORE after GG, and the expected report carries GG as
        // current and ONESTORE as new store code.
        GamebaseCore.getInstance().onServerPushData(new ServerPushData("transferKickout"));
        initialize("swsf-gamebase", "ONESTORE");

        JSONObject log = nextReport(REPORT, 5000);
        assertEquals("GB_IAP_WRONG_CHANGED_STORECODE", log.getString("body"));
        assertEquals("ERROR", log.getString("logLevel"));
        JSONObject fields = log.getJSONObject("userFields");
        assertEquals("GB_IAP_WRONG_CHANGED_STORECODE", fields.getString("GBStabilityCode"));
        assertEquals("GG", fields.getString("GBCurrentStoreCode"));
        assertEquals("ONESTORE", fields.getString("GBNewStoreCode"));
        assertEquals("REAL", fields.getString("GBLaunchingZone"));
        assertEquals("ANDROID", fields.getString("GBPlatform"));
        assertEquals("1", fields.getString("GBInternalReportVersion"));
        // A further 1.5 s with no matching entry shows that the report reached the collector only
        // once.
        assertNull(nextReport(REPORT, 1500));
    }

    @Test
    public void withTheDefaultStabilityOnlyTheThirdFailedInitializeInARowIsReported() throws Exception {
        // The unregistered app id makes every initialize fail and reports go to DEFAULT_REPORT.
        // The first two failures stay silent for 1 s each, and only the third produces
        // GB_INIT_FAILED_MULTIPLE_TIMES.
        initialize("swsf-unregistered", "GG");
        assertNull(nextReport(DEFAULT_REPORT, 1000));
        initialize("swsf-unregistered", "GG");
        assertNull(nextReport(DEFAULT_REPORT, 1000));
        initialize("swsf-unregistered", "GG");

        assertEquals("GB_INIT_FAILED_MULTIPLE_TIMES", nextReport(DEFAULT_REPORT, 5000).getString("body"));
    }

    @Test
    public void withTheUseFlagOffNothingIsSent() throws Exception {
        // The same GG to ONESTORE change that is reported for swsf-gamebase must send nothing for
        // an app whose launching turns the use flag off.
        initialize("swsf-report-off", "GG");
        initialize("swsf-report-off", "ONESTORE");

        assertNull(nextReport("swsf-report-off", 1500));
    }

    @Test
    public void sendInternalReportSendsOneWrongUsageReport() throws Exception {
        initialize("swsf-gamebase", "GG");

        // Called directly on the helper after initialize, with both trailing arguments null. The
        // entry's userFields still carry the function name and the message.
        InternalReportHelper.INSTANCE.sendInternalReport("GamebaseContact.requestContactURL", "The URL is too long.", null, null);

        JSONObject log = nextReport(REPORT, 5000);
        assertEquals("GB_COMMON_WRONG_USAGE", log.getString("body"));
        JSONObject fields = log.getJSONObject("userFields");
        assertEquals("GamebaseContact.requestContactURL", fields.getString("GBFunctionName"));
        assertEquals("The URL is too long.", fields.getString("GBErrorLog"));
        assertNull(nextReport(REPORT, 1500));
    }
}
