/*
 * Robolectric tests deliver push broadcasts to the app while its process counts as background,
 * then check the notifications posted, the events the game's handler gets and the analytics sent
 * on a tap. setUp creates the SDK and push providers, clears kept notification options and reports
 * the process as cached. deliver sends one message with a title, body, badge and three rich
 * buttons, then idles the main looper so its handling is done before any check.
 */
package com.pridalio.android.gamebase.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseInitProvider;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.push.GamebasePushInitProvider;
import com.pridalio.android.push.ToastPushMessageReceiver;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamebasePushMessageReceiverTest {

    /**
     * The button order sets the action indexes the tests use: 0 is the reply with its input hint,
     * 1 opens the link and 2 dismisses.
     */
    private static final String BUTTONS = "{\"buttons\":[{\"buttonType\":\"REPLY\",\"name\":\"Reply\",\"hint\":\"Say\"},"
            + "{\"buttonType\":\"OPEN_URL\",\"name\":\"News\",\"link\":\"http://127.0.0.1/news\"},"
            + "{\"buttonType\":\"DISMISS\",\"name\":\"Later\"}]}";

    /**
     * Path where the server receives push analytics events such as OPENED.
     */
    private static final String ANALYTICS = "/push/v1/analytics";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<GamebaseEventMessage> events = new ArrayList<>();

    @Before
    public void setUp() {
        // The host's part: Android creates the SDK's providers in their initOrder, the game adds its handler.
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        // A fresh process: no notification options kept by earlier tests' registrations.
        ToastNotification.setDefaultOptions(context, null);
        Robolectric.setupContentProvider(GamebasePushInitProvider.class);
        Gamebase.addEventHandler(events::add);
        // The game is in the background when its pushes arrive.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The shadow ActivityManager reports this process alone, at cached importance.
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private void deliver(String messageId, String level) {
        // setPackage limits the broadcast to this app's receivers.
        Intent intent = new Intent(ToastPushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("messageId", messageId).putExtra("title", "Fleet").putExtra("body", "Ready")
                .putExtra("badge", "3").putExtra("richMessage", BUTTONS).putExtra("analytics", "true");
        // A null level leaves the extra out, which is how the mandatory-extra rule is exercised.
        if (level != null) {
            intent.putExtra("level", level);
        }
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void messageIsShownWithItsButtonsAndHeardUnlessAMandatoryExtraIsMissing() throws Exception {
        // Names level as a mandatory extra in the app's meta-data under notify_rule_mandatory;
        // only messages carrying it may be shown.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData
                .putString("com.gamebase.sdk.push.receiver.notify_rule_mandatory", "level");
        deliver("m1", "7");

        Notification notification = notifications().get(0);
        assertEquals("Fleet", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // The badge string "3" becomes the notification number.
        assertEquals(3, notification.number);
        assertEquals(3, notification.actions.length);
        assertEquals("pushReceivedMessage", events.get(0).getCategory());
        JSONObject message = new JSONObject(events.get(0).getData());
        assertEquals("m1", message.getString("id"));
        // The level extra reaches the game inside the event's extras, which is itself a JSON
        // string.
        assertEquals("7", new JSONObject(message.getString("extras")).getString("level"));

        deliver("m2", null);
        // m2 lacks level, so it posts no notification and sends no event: both counts stay at one.
        assertEquals(1, notifications().size());
        assertEquals(1, events.size());
    }

    @Test
    public void notificationHasTheAppsIconAndATapOnItIsSentAsOpened() throws Exception {
        PlatformServer server = PlatformServer.start(context);
        // A timeout of 0 takes only queued events, draining those of earlier tests.
        while (server.next(ANALYTICS, 0) != null) {
            // events of earlier tests
        }
        deliver("m3", null);
        Notification notification = notifications().get(0);
        assertEquals(context.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        // The small icon must be the app's own icon and a real resource, not 0.
        assertNotEquals(0, notification.getSmallIcon().getResId());

        // Sending the content intent acts as the user's tap; the looper idle lets its handling
        // finish before waiting up to 5 s for the OPENED event.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject event = server.next(ANALYTICS, 5000);
        assertEquals("OPENED", event.getString("event"));
        assertEquals("m3", event.getString("messageId"));
    }

    @Test
    public void buttonsHandOnTheReplyOpenTheLinkAndDismiss() throws Exception {
        deliver("m1", null);
        Notification.Action[] actions = notifications().get(0).actions;

        Intent reply = new Intent();
        Bundle text = new Bundle();
        // The reply text is keyed by the remote input's result key and added to the intent the way
        // the system does for inline replies.
        text.putCharSequence(actions[0].getRemoteInputs()[0].getResultKey(), "On my way");
        RemoteInput.addResultsToIntent(actions[0].getRemoteInputs(), reply, text);
        actions[0].actionIntent.send(context, 0, reply);
        shadowOf(Looper.getMainLooper()).idle();
        GamebaseEventMessage action = events.get(events.size() - 1);
        assertEquals("pushClickAction", action.getCategory());
        assertEquals("REPLY", new JSONObject(action.getData()).getString("actionType"));
        assertEquals("On my way", new JSONObject(action.getData()).getString("userText"));
        // A reply dismisses the notification and sends a pushClickAction event with actionType
        // REPLY and the typed text as userText.
        assertTrue(notifications().isEmpty());

        // Each button is checked on a fresh delivery of m1.
        deliver("m1", null);
        notifications().get(0).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The OPEN_URL button starts an ACTION_VIEW activity for its link.
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/news", opened.getDataString());

        deliver("m1", null);
        notifications().get(0).actions[2].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The DISMISS button removes the notification.
        assertTrue(notifications().isEmpty());
    }
}
