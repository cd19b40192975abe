/*
 * An Intent subclass that packs a button action into extras for NotificationActionReceiver and
 * unpacks it again on delivery. The Builder path writes the fields into a new explicit intent when
 * the notification is built. fromIntent validates a received intent and rebuilds the same typed
 * fields through the copy constructor. Both constructors end in writeExtras, so the extras match
 * the typed fields and each instance gets a fresh data uri.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

class NotificationActionIntent extends Intent {
    private static final String TAG = NotificationActionIntent.class.getSimpleName();

    /**
     * Optional per-action values, each stored as a string extra keyed by the constant's name, such
     * as REPLY_INPUT_ID.
     */
    protected enum IntentParameter {
        REPLY_INPUT_ID,
        OPEN_URL_LINK,
        ;
    }

    private final PushAction.ActionType actionType;
    private final int notificationId;
    private final String channelId;
    private final ToastPushMessage message;
    /**
     * Holds only the parameters that were set; getParameter returns null for the others.
     */
    private final EnumMap<IntentParameter, String> parameters;

    private NotificationActionIntent(Builder builder) {
        // The explicit component means the intent is delivered to NotificationActionReceiver.
        super(builder.context, NotificationActionReceiver.class);

        actionType = builder.actionType;
        notificationId = builder.notificationId;
        channelId = builder.channelId;
        message = builder.message;
        // The builder's map is assigned, not copied, so later puts on that builder would show up
        // here.
        parameters = builder.parameters;

        writeExtras();
    }

    private NotificationActionIntent(Intent source,
                                     PushAction.ActionType actionType,
                                     int notificationId,
                                     String channelId,
                                     ToastPushMessage message,
                                     EnumMap<IntentParameter, String> parameters) {
        // Copies the received intent; writeExtras then puts the parsed fields back under the same
        // keys.
        super(source);

        this.actionType = actionType;
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.message = message;
        this.parameters = parameters;

        writeExtras();
    }

    /**
     * The keys must stay in step with fromIntent, which reads the same four literals and the enum
     * names. actionType must be non-null here, because its toString is written. The uuid data
     * matters because PendingIntent matching compares data but not extras.
     */
    private void writeExtras() {
        putExtra("toast.push.action.type", actionType.toString());
        putExtra("toast.push.action.notification.id", notificationId);
        putExtra("toast.push.action.notification.channel", channelId);
        putExtra("toast.push.action.message", message);

        // A null parameter value is still written as an extra. fromIntent's hasExtra therefore
        // sees the key and restores the null.
        for (Map.Entry<IntentParameter, String> entry : parameters.entrySet()) {
            putExtra(entry.getKey().toString(), entry.getValue());
        }

        // to make unique intent
        setData(new Uri.Builder().scheme("notification").authority("action")
                .appendQueryParameter("uuid", UUID.randomUUID().toString()).build());
    }

    /**
     * Returns null instead of throwing when any of the four required extras is missing, when the
     * id is negative, when the channel is empty, or when the message extra is not a
     * ToastPushMessage. The receiver treats null as a broadcast to reject.
     */
    public static NotificationActionIntent fromIntent(Intent source) {
        if (!source.hasExtra("toast.push.action.type")
                || !source.hasExtra("toast.push.action.notification.id")
                || !source.hasExtra("toast.push.action.notification.channel")
                || !source.hasExtra("toast.push.action.message")) {
            return null;
        }

        PushAction.ActionType type = PushAction.ActionType.from(source.getStringExtra("toast.push.action.type"));

        // A missing key cannot reach this default, because presence was checked above. The -1
        // covers a stored value of another type, which getIntExtra also maps to the default. An id
        // of 0 passes.
        int notificationId = source.getIntExtra("toast.push.action.notification.id", -1);
        if (notificationId < 0) {
            PushLog.e(TAG, "notification id MUST be positive");
            return null;
        }

        String channelId = source.getStringExtra("toast.push.action.notification.channel");
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }

        Parcelable parcel = source.getParcelableExtra("toast.push.action.message");
        if (!(parcel instanceof ToastPushMessage)) {
            return null;
        }
        ToastPushMessage message = (ToastPushMessage) parcel;

        EnumMap<IntentParameter, String> parameters = new EnumMap<>(IntentParameter.class);
        // Copies only the keys present on the intent, so an OPEN_URL intent gets no REPLY_INPUT_ID
        // entry.
        for (IntentParameter key : IntentParameter.values()) {
            if (source.hasExtra(key.toString())) {
                parameters.put(key, source.getStringExtra(key.toString()));
            }
        }

        return new NotificationActionIntent(source, type, notificationId, channelId, message, parameters);
    }

    PushAction.ActionType getActionType() {
        return actionType;
    }

    int getNotificationId() {
        return notificationId;
    }

    String getChannelId() {
        return channelId;
    }

    ToastPushMessage getMessage() {
        return message;
    }

    String getParameter(IntentParameter key) {
        return parameters.get(key);
    }

    /**
     * Fields left unset default to 0 or null, and parameters starts empty for each builder. An
     * unset channel or message produces an intent that fromIntent later rejects.
     */
    static class Builder {
        private Context context;
        private PushAction.ActionType actionType;
        private int notificationId;
        private String channelId;
        private ToastPushMessage message;
        private EnumMap<IntentParameter, String> parameters;

        Builder(Context context) {
            this.context = context;
            this.parameters = new EnumMap<>(IntentParameter.class);
        }

        Builder setActionType(PushAction.ActionType type) {
            this.actionType = type;
            return this;
        }

        Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        Builder setChannelId(String channelId) {
            this.channelId = channelId;

            return this;
        }

        Builder setMessage(ToastPushMessage message) {
            this.message = message;
            return this;
        }

        /**
         * Putting the same key again replaces the earlier value.
         */
        Builder putParameter(IntentParameter parameterKey, String parameterValue) {
            parameters.put(parameterKey, parameterValue);
            return this;
        }

        NotificationActionIntent build() {
            return new NotificationActionIntent(this);
        }
    }
}
