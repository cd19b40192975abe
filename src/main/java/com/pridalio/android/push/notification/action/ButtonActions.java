/*
 * Turns a message's button list into notification actions, each wrapping a broadcast PendingIntent
 * aimed at the action receiver. Every intent carries the action type, notification id, channel and
 * message. Reply buttons add a free-text input, and URL buttons add their link.
 */
package com.pridalio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ButtonActions {
    private List<ButtonInfo> buttons;

    public ButtonActions(List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    /**
     * Returns the actions in button order and skips reply buttons below API 24; the list may be
     * empty but is not null.
     */
    public Collection<NotificationCompat.Action> createActions(Context context, int notificationId, String channelId, ToastPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (ButtonInfo button : buttons) {
            ButtonInfo.ButtonType buttonType = button.getButtonType();

            // A fresh builder for each button, so a parameter set for one button never reaches
            // another button's intent.
            NotificationActionIntent.Builder intentBuilder =
                    new NotificationActionIntent.Builder(context)
                            .setActionType(PushAction.ActionType.from(buttonType))
                            .setNotificationId(notificationId)
                            .setChannelId(channelId)
                            .setMessage(message);

            switch (buttonType) {
                case REPLY:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        continue;
                    }

                    // A random key ties the RemoteInput to this intent parameter, so the reply
                    // handler can look up the typed text under the same key.
                    String inputId = UUID.randomUUID().toString();
                    intentBuilder.putParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID, inputId);

                    RemoteInput remoteInput = new RemoteInput.Builder(inputId)
                            .setLabel(button.getHint())
                            .build();

                    // All PendingIntents share request code 0. They stay distinct because each
                    // built intent carries a unique data uri, so FLAG_UPDATE_CURRENT does not
                    // overwrite another button's extras.
                    PendingIntent replyIntent = PendingIntent.getBroadcast(
                            context, 0, intentBuilder.build(), PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Action.Builder replyActionBuilder =
                            new NotificationCompat.Action.Builder(0, button.getName(), replyIntent);
                    replyActionBuilder.addRemoteInput(remoteInput);
                    // Lets the system offer suggested replies beside the free-text field.
                    replyActionBuilder.setAllowGeneratedReplies(true);
                    actions.add(replyActionBuilder.build());
                    break;
                // No break: after the link is added, control falls into default, so URL buttons
                // are built like any other plain button.
                case OPEN_URL:
                    intentBuilder.putParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, button.getLink());
                default:
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            context, 0, intentBuilder.build(), PendingIntent.FLAG_UPDATE_CURRENT);
                    actions.add(new NotificationCompat.Action(0, button.getName(), pendingIntent));
                    break;
            }
        }

        return actions;
    }
}
