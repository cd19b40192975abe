/*
 * Immutable value describing a notification button tap, made through a Builder that requires only
 * the action type. Every other field stays at its default, 0 or null, unless set. ActionType
 * mirrors ButtonInfo.ButtonType constant by constant, which lets a button's type be mapped by
 * name.
 */
package com.pridalio.android.push.listener;

import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;

/**
 * A tap on a notification button: its type, the notification, the message and a reply's text.
 */
public class PushAction {

    public enum ActionType {
        REPLY,
        OPEN_APP,
        OPEN_URL,
        DISMISS;

        public static ActionType from(ButtonInfo.ButtonType buttonType) {
            // Mapping goes by constant name, so both enums must keep the same names:
            // ButtonType.OPEN_URL becomes OPEN_URL, and a name with no match makes valueOf throw
            // IllegalArgumentException.
            return valueOf(buttonType.name());
        }

        public static ActionType from(String name) {
            // Case-sensitive: "DISMISS" works, "dismiss" throws IllegalArgumentException and a
            // null name throws NullPointerException.
            return valueOf(name);
        }
    }

    private final ActionType actionType;
    private final int notificationId;
    private final String notificationChannel;
    private final ToastPushMessage message;
    private final CharSequence userText;

    /**
     * Copies the builder's fields, so changing the builder after build leaves this action
     * unchanged.
     */
    private PushAction(Builder builder) {
        actionType = builder.actionType;
        notificationId = builder.notificationId;
        notificationChannel = builder.notificationChannel;
        message = builder.message;
        userText = builder.userText;
    }

    public static Builder newBuilder(ActionType actionType) {
        return new Builder(actionType);
    }

    public ActionType getActionType() {
        return actionType;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationChannel() {
        return notificationChannel;
    }

    public ToastPushMessage getMessage() {
        return message;
    }

    public CharSequence getUserText() {
        return userText;
    }

    public static class Builder {
        private final ActionType actionType;
        private int notificationId;
        private String notificationChannel;
        private ToastPushMessage message;
        private CharSequence userText;

        private Builder(ActionType actionType) {
            this.actionType = actionType;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        public Builder setMessage(ToastPushMessage message) {
            this.message = message;
            return this;
        }

        public Builder setUserText(CharSequence userText) {
            this.userText = userText;
            return this;
        }

        /**
         * Each call makes a new PushAction, so one builder can produce several actions that differ
         * only in later setter calls.
         */
        public PushAction build() {
            return new PushAction(this);
        }
    }
}
