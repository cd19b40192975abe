package com.pridalio.android.gamebase.push.receiver;

import static org.junit.Assert.assertEquals;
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

import com.pridalio.android.push.ToastPush;
import com.pridalio.android.push.ToastPushMessageReceiver;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.ToastNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamebasePushMessageReceiverTest {

    private static final String BUTTONS = "{\"buttons\":[{\"buttonType\":\"REPLY\",\"name\":\"Reply\",\"hint\":\"Say\"},"
            + "{\"buttonType\":\"OPEN_URL\",\"name\":\"News\",\"link\":\"http://127.0.0.1/news\"},"
            + "{\"buttonType\":\"DISMISS\",\"name\":\"Later\"}]}";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<ToastPushMessage> received = new ArrayList<>();
    private final List<PushAction> pushActions = new ArrayList<>();

    @Before
    public void setUp() {
        ToastPush.setOnReceiveMessageListener((message, isForeground) -> received.add(message));
        ToastNotification.setOnActionListener(pushActions::add);
        // The game is in the background when its pushes arrive.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private void deliver(String messageId, String level) {
        Intent intent = new Intent(ToastPushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("messageId", messageId).putExtra("title", "Fleet").putExtra("body", "Ready")
                .putExtra("badge", "3").putExtra("richMessage", BUTTONS);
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
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData
                .putString("com.gamebase.sdk.push.receiver.notify_rule_mandatory", "level");
        deliver("m1", "7");

        Notification notification = notifications().get(0);
        assertEquals("Fleet", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.number);
        assertEquals(3, notification.actions.length);
        assertEquals("m1", received.get(0).getMessageId());
        assertEquals("7", received.get(0).getExtras().get("level"));

        deliver("m2", null);
        assertEquals(1, notifications().size());
        assertEquals(1, received.size());
    }

    @Test
    public void buttonsHandOnTheReplyOpenTheLinkAndDismiss() throws Exception {
        deliver("m1", null);
        Notification.Action[] actions = notifications().get(0).actions;

        Intent reply = new Intent();
        Bundle text = new Bundle();
        text.putCharSequence(actions[0].getRemoteInputs()[0].getResultKey(), "On my way");
        RemoteInput.addResultsToIntent(actions[0].getRemoteInputs(), reply, text);
        actions[0].actionIntent.send(context, 0, reply);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushAction.ActionType.REPLY, pushActions.get(0).getActionType());
        assertEquals("On my way", pushActions.get(0).getUserText().toString());
        assertTrue(notifications().isEmpty());

        deliver("m1", null);
        notifications().get(0).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/news", opened.getDataString());

        deliver("m1", null);
        notifications().get(0).actions[2].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
    }
}
