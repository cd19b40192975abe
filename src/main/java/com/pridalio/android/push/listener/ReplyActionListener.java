/*
 * Callback for reply-button text. It receives the context and a ReplyActionResult that bundles the
 * reply with the notification it came from.
 */
package com.pridalio.android.push.listener;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Hears the text of a reply button.
 */
public interface ReplyActionListener extends PushListener {

    void onReceiveReplyAction(Context context, ReplyActionResult result);

    /**
     * Plain holder with public final fields; messageData is kept as the passed map, not copied, so
     * later changes to that map show through.
     */
    class ReplyActionResult {
        public final Intent intent;
        public final CharSequence userText;
        public final int notificationId;
        public final String channelId;
        public final Map<String, String> messageData;

        public ReplyActionResult(Intent intent, CharSequence userText, int notificationId, String channelId,
                                 Map<String, String> messageData) {
            this.intent = intent;
            this.userText = userText;
            this.notificationId = notificationId;
            this.channelId = channelId;
            this.messageData = messageData;
        }
    }
}
