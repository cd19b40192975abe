/*
 * Checks two ToastCore behaviours against the platform server under Robolectric. The first
 * activity starts a new session whose launch and indicator requests go out once a day. User id
 * changes arrive as local broadcasts only at receivers still registered when they are delivered.
 */
package com.pridalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToastCoreTest {

    private static final String LAUNCH = "/launching/v1/launch-info";
    private static final String INDICATOR = "/indicator/v1/collect";

    @Test
    public void firstActivityStartsASessionThatSendsTheIndicatorOnceADay() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PlatformServer server = PlatformServer.start(application);
        // A timeout of 0 makes next return at once, so this loop empties both queues of anything
        // already received and stops at the first pass where both are empty.
        while (server.next(LAUNCH, 0) != null || server.next(INDICATOR, 0) != null) {
            // requests of earlier tests
        }
        // A new install: the daily gate reads this application's preferences, not an earlier test's.
        Field preferences = ScheduledJobs.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(ScheduledJobs.getInstance(), null);
        ToastSdk.initialize(application);
        // Read after initialize, so the comparison below shows that launching the activity itself
        // changed the session.
        String previousSession = ToastCore.getInstance().getSessionId();

        Robolectric.buildActivity(TigerActivity.class).setup();
        assertNotEquals(previousSession, ToastCore.getInstance().getSessionId());
        // Each wait allows up to 5 seconds for the request to reach the server; on a timeout next
        // gives null and the getString call fails the test.
        assertEquals("starwarsstarfighter", server.next(LAUNCH, 5000).getString("projectId"));
        JSONObject indicator = server.next(INDICATOR, 5000);
        assertEquals("nbi", indicator.getString("tag"));
        assertEquals("appDetail", indicator.getJSONArray("policies").getString(0));
        assertTrue(indicator.has("appDetail"));

        // A second start on the same day reads and sends nothing.
        ToastCore.getInstance().initialize(application);
        // Waits a full second and expects no launch request, since the first start already passed
        // the daily gate.
        assertNull(server.next(LAUNCH, 1000));
    }

    @Test
    public void aUserIdChangeReachesOnlyTheReceiversStillRegisteredWhenItIsDelivered() {
        Application application = RuntimeEnvironment.getApplication();
        ToastSdk.initialize(application);
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(application);
        BroadcastReceiver staying = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add("staying");
            }
        };
        BroadcastReceiver leaving = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add("leaving");
            }
        };
        manager.registerReceiver(staying, new IntentFilter(ToastCore.USER_ID_CHANGED_ACTION));
        manager.registerReceiver(leaving, new IntentFilter(ToastCore.USER_ID_CHANGED_ACTION));

        // A nanoTime suffix gives an id different from any set earlier in the process.
        ToastCore.getInstance().setUserId("pilot-" + System.nanoTime());
        manager.unregisterReceiver(leaving);
        // Delivery happens only when the main looper runs, so leaving, unregistered just before,
        // is skipped and staying hears the change.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistered afterwards so it cannot hear broadcasts from later tests.
        manager.unregisterReceiver(staying);

        assertEquals(List.of("staying"), heard);
    }
}
