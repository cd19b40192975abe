/*
 * Runs the heartbeat observer end to end against the PlatformServer stub under Robolectric. Each
 * test starts an initialized game activity, logs in, and waits for the first heartbeat request. It
 * then changes the user's state on the server and moves the main looper on by one heartbeat
 * interval. nextInterval lets the scheduled heartbeat fire, nextAlert picks the alert screen out
 * of the started activities, and alertAtTheNextInterval builds that screen so its dialog can be
 * inspected. The server's request queues carry over between tests, so setUp drains them first.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseTestHost;
import com.pridalio.android.gamebase.internal.listeners.ObserverListener;
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatManagerTest {

    /**
     * Request paths on the stub server; next(path, timeoutMillis) takes the next queued body sent
     * to a path, or null.
     */
    private static final String HEARTBEAT = "/gamebase/presence/heartbeat";
    private static final String LOGOUT = "/gamebase/gateway/logout";
    private static final String LOG = "/logger/v1/log";

    private static PlatformServer server() throws Exception {
        return PlatformServer.start(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() throws Exception {
        // Each queue is polled with a zero timeout until it answers null. Without this, a
        // heartbeat, logout or log entry left from an earlier test could satisfy this test's
        // assertions.
        for (String path : new String[] {HEARTBEAT, LOGOUT, LOG}) {
            while (server().next(path, 0) != null) {
                // requests of earlier tests
            }
        }
    }

    /** Runs the main thread one heartbeat interval on. */
    private static void nextInterval() {
        // idleFor moves the paused main looper's clock on by exactly INTERVAL_MILLIS and runs
        // every task due by then, so a heartbeat scheduled one interval ahead fires without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatManager.INTERVAL_MILLIS));
    }

    /** The next started HeartbeatAlertActivity's intent, passing over other started screens; null when none. */
    private static Intent nextAlert() {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so screens passed over here are
        // consumed and a later call sees only newer ones.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (HeartbeatAlertActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs one heartbeat interval on and shows the HeartbeatAlertActivity that it starts. */
    private static ActivityController<HeartbeatAlertActivity> alertAtTheNextInterval() throws InterruptedException {
        nextInterval();
        // A one-element array lets the lambda given to waitFor store the intent it finds, which a
        // plain local variable could not.
        Intent[] alert = {null};
        // The heartbeat's answer comes back asynchronously, so the alert's intent is polled for
        // rather than read once.
        GamebaseTestHost.waitFor(() -> (alert[0] = nextAlert()) != null);
        // setup() takes the activity through create, start and resume, so its dialog is showing
        // when the test inspects it.
        return Robolectric.buildActivity(HeartbeatAlertActivity.class, alert[0]).setup();
    }

    @Test
    public void aBannedUsersHeartbeatShowsTheAlertWhoseButtonClosesItAndLogsTheUserOutOnce() throws Exception {
        TigerActivity activity = GamebaseTestHost.startInitialized("swsf-heartbeat");
        List<String> observed = new ArrayList<>();
        // Records each observer event as "type code". The ban must produce exactly one event,
        // "[heartbeat 7]", checked once the alert shows.
        GamebaseCore.getInstance().register((ObserverListener) data -> observed.add(data.getType() + " " + data.getCode()));
        String userId = GamebaseTestHost.login(activity).getUserId();
        // Waiting for the first heartbeat puts the ban between two heartbeats, so the next
        // interval's heartbeat is the one that sees it.
        assertNotNull(server().next(HEARTBEAT, 5000));
        server().ban(userId);

        ActivityController<HeartbeatAlertActivity> screen = alertAtTheNextInterval();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account suspended", shadowOf(dialog).getTitle().toString());
        assertEquals("This account has been suspended. You will be logged out.", shadowOf(dialog).getMessage().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK", ok.getText().toString());
        assertEquals("[heartbeat 7]", observed.toString());

        ok.performClick();
        // Runs the work the click posts to the main thread, so the screen is already finishing
        // when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // The logout runs asynchronously after the screen closes, so the test polls until the user
        // ID is cleared.
        GamebaseTestHost.waitFor(() -> Gamebase.getUserID() == null);

        assertNull(Gamebase.getUserID());
        assertEquals(userId, server().next(LOGOUT, 1000).getJSONObject("parameters").getString("userId"));
        // A second logout request within 300 ms fails here, which shows that closing the alert
        // logs out only once.
        assertNull(server().next(LOGOUT, 300));
        JSONObject report;
        // Other log entries may be queued ahead of the banned-member report, so entries are
        // skipped until its body matches.
        do {
            report = server().next(LOG, 5000);
        } while (!"GB_EVENT_OBSERVER_BANNED_MEMBER".equals(report.optString("body")));
        assertEquals("swsf-heartbeat-report", report.getString("projectName"));
    }

    @Test
    public void closingAWithdrawnMembersAlertLogsTheUserOutThoughTheServerNoLongerKnowsTheSession() throws Exception {
        TigerActivity activity = GamebaseTestHost.startInitialized("swsf-heartbeat");
        String userId = GamebaseTestHost.login(activity).getUserId();
        assertNotNull(server().next(HEARTBEAT, 5000));
        // A withdrawn user is unknown to the server, yet the OK button must still send a logout
        // and clear the local user.
        server().withdraw(userId);

        ActivityController<HeartbeatAlertActivity> screen = alertAtTheNextInterval();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        assertNotNull(server().next(LOGOUT, 5000));
        GamebaseTestHost.waitFor(() -> Gamebase.getUserID() == null);

        assertNull(Gamebase.getUserID());
        // One more interval that brings no heartbeat request within 300 ms shows that the
        // heartbeat stopped with the logout.
        nextInterval();
        assertNull(server().next(HEARTBEAT, 300));
    }

    @Test
    public void aNormalUsersHeartbeatGoesOnAtTheIntervalAndShowsNothing() throws Exception {
        TigerActivity activity = GamebaseTestHost.startInitialized();
        String userId = GamebaseTestHost.login(activity).getUserId();
        assertNotNull(server().next(HEARTBEAT, 5000));

        nextInterval();
        assertEquals(userId, server().next(HEARTBEAT, 1000).getJSONObject("parameters").getString("userId"));
        // Gives the second heartbeat's answer 300 ms of wall-clock time to arrive before checking
        // that no alert started and the user is still logged in.
        long answered = System.currentTimeMillis() + 300;
        GamebaseTestHost.waitFor(() -> System.currentTimeMillis() > answered);

        assertNull(nextAlert());
        assertEquals(userId, Gamebase.getUserID());
    }

    @Test
    public void aTransferKickoutPushReachesTheListenersAndLogsTheUserOut() throws Exception {
        TigerActivity activity = GamebaseTestHost.startInitialized();
        List<String> pushed = new ArrayList<>();
        GamebaseCore.getInstance().register((ServerPushListener) data -> pushed.add(data.getType()));
        String userId = GamebaseTestHost.login(activity).getUserId();
        assertNotNull(server().next(HEARTBEAT, 5000));

        // The kickout arrives as a server push, not as a heartbeat answer, so no interval is run.
        // Only the push listener and the cleared user ID are checked.
        server().pushTransferKickout(userId);
        GamebaseTestHost.waitFor(() -> Gamebase.getUserID() == null);

        assertEquals("[transferKickout]", pushed.toString());
        assertNull(Gamebase.getUserID());
    }
}
