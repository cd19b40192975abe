/*
 * Builds a system notification from a push message and hands it to a callback, either on the
 * calling thread or on a shared background executor. show starts from createBuilder, which turns
 * the display options into icon, priority, color, lights, vibration and sound. It then layers on
 * the badge number, expandable text, a custom sound, a group summary and action buttons. Building
 * moves to the executor only when the rich part carries a large icon or a media image, and those
 * images are loaded there before build. The callback is the only output, and which thread calls it
 * depends on that branch.
 */
package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.concurrent.NamedExecutor;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.GroupInfo;
import com.pridalio.android.push.message.LargeIconInfo;
import com.pridalio.android.push.message.MediaInfo;
import com.pridalio.android.push.message.RichMessage;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.action.ButtonActions;
import com.pridalio.android.push.notification.util.BitmapLoader;
import com.pridalio.android.push.notification.util.NotificationImageUtils;
import com.pridalio.android.push.notification.util.NotificationUtils;
import com.pridalio.android.util.TextUtil;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

class NotificationBuilder {
    private static final String TAG = "ttjc";

    /**
     * One executor for the class, shared by every builder; only the image-loading branch of show
     * uses it.
     */
    private static final ExecutorService executor = new NamedExecutor("push-notification").getExecutor();

    /**
     * Passed back through the callback and into each button's action intent, so a button press can
     * cancel this exact notification.
     */
    private final int notificationId;
    private final String channelId;
    private final ToastPushMessage message;
    private final PendingIntent contentIntent;

    NotificationBuilder(int notificationId, String channelId, ToastPushMessage message,
                        PendingIntent contentIntent) {
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.message = message;
        this.contentIntent = contentIntent;
    }

    /**
     * options may be null, meaning default options with the badge enabled. Each return path ends
     * in one callback call.
     */
    void show(final Context context, ToastNotificationOptions options, final NotificationCallback callback) {
        final NotificationCompat.Builder builder = createBuilder(context, channelId, options)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setContentIntent(contentIntent);

        // A null options counts as badge enabled, matching createBuilder, which falls back to
        // default options for null.
        boolean applyBadgeCount = options == null || options.isBadgeEnabled();
        if (applyBadgeCount) {
            applyBadgeNumber(message.getBadgeNumber(), 0, builder);
        }

        // Sets BigTextStyle. The builder keeps only one style, so a BigPictureStyle set later by
        // applyMedia replaces it.
        applyText(message.getBody(), builder);
        // Runs after createBuilder, so a raw-resource sound named by the message overrides the
        // options' sound or the default-sound flag.
        applySound(context, message.getSound(), builder);

        RichMessage richMessage = message.getRichMessage();
        // Plain messages stop here and are built synchronously on the caller's thread.
        if (richMessage == null) {
            callback.onBuilt(notificationId, builder.build());
            return;
        }

        GroupInfo group = richMessage.getGroup();
        // The group summary is posted right away, before this notification itself is handed to the
        // callback.
        applyGroup(context, channelId, group, builder);
        applyButtons(context, richMessage.getButtons(), builder);

        final LargeIconInfo largeIcon = richMessage.getLargeIcon();
        final MediaInfo media = richMessage.getMedia();
        // With no images there is nothing to load, so the notification is still built
        // synchronously.
        if (largeIcon == null && media == null) {
            callback.onBuilt(notificationId, builder.build());
            return;
        }

        // Image loading is kept off the caller's thread. From here on the builder is changed only
        // inside this task, and the callback runs on an executor thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The large icon is loaded first because applyMedia reuses it for the expanded
                // view and substitutes the media image only when it is null.
                Bitmap icon = loadLargeIcon(context, largeIcon, builder);
                applyMedia(context, media, icon, builder);
                callback.onBuilt(notificationId, builder.build());
            }
        });
    }

    /**
     * Integer.MIN_VALUE is the options' marker for an unset small icon, color or light color.
     * Lights, vibration and sound each take either the explicit option or their DEFAULT_ flag.
     * With all three unset, defaults becomes DEFAULT_LIGHTS | DEFAULT_VIBRATE | DEFAULT_SOUND.
     * With only a vibrate pattern given, it is DEFAULT_LIGHTS | DEFAULT_SOUND.
     */
    private static NotificationCompat.Builder createBuilder(Context context, String channelId, ToastNotificationOptions options) {
        if (options == null) {
            options = ToastNotificationOptions.newDefaultOptions();
        }

        int smallIcon = options.getSmallIcon();
        if (smallIcon == Integer.MIN_VALUE) {
            smallIcon = NotificationUtils.getApplicationIcon(context);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setPriority(options.getPriority())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis());

        int defaults = 0;

        int color = options.getColor();
        if (color != Integer.MIN_VALUE) {
            builder.setColorized(true);
            builder.setColor(color);
        }

        int lightColor = options.getLightColor();
        if (lightColor != Integer.MIN_VALUE) {
            builder.setLights(lightColor, options.getLightOnMs(), options.getLightOffMs());
        } else {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            builder.setVibrate(vibratePattern);
        } else {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        Uri sound = options.getSound();
        if (sound != null) {
            builder.setSound(sound);
        } else {
            defaults |= Notification.DEFAULT_SOUND;
        }

        // A set default flag takes precedence over the matching explicit value, which is why each
        // flag is added only when its option is absent.
        builder.setDefaults(defaults);

        return builder;
    }

    /**
     * Needs a non-empty key and API 24 or later; otherwise the notification stays ungrouped. It
     * posts a separate summary notification, built with default options, under the same key and
     * then tags this builder with that key.
     */
    private static void applyGroup(Context context, String channelId, GroupInfo info, NotificationCompat.Builder builder) {
        if (info == null || TextUtil.isEmpty(info.getKey())) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        String groupKey = info.getKey();
        String groupBody = info.getDescription();

        // Clearing the top four bits keeps the summary id non-negative and equal for every message
        // sharing a key. For example, a hashCode of -1 (0xFFFFFFFF) gives 0x0FFFFFFF, which is
        // 268435455.
        int id = groupKey.hashCode() & 0x0FFFFFFF;
        String appName = NotificationUtils.getApplicationName(context);

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                .setBigContentTitle(appName)
                .setSummaryText(groupBody);

        NotificationCompat.Builder summaryBuilder = createBuilder(context, channelId, null)
                .setContentTitle(appName)
                .setContentText(info.getDescription())
                .setStyle(style)
                .setGroupSummary(true)
                .setGroup(groupKey);

        // Posting again with the same id replaces the earlier summary instead of adding another
        // one.
        NotificationManagerCompat.from(context).notify(id, summaryBuilder.build());

        builder.setGroup(groupKey);
    }

    /**
     * ButtonActions drops reply buttons below API 24, so fewer actions than buttons may be added.
     */
    private void applyButtons(Context context, List<ButtonInfo> buttons, NotificationCompat.Builder builder) {
        if (buttons == null || buttons.size() == 0) {
            return;
        }

        ButtonActions buttonActions = new ButtonActions(buttons);
        Collection<NotificationCompat.Action> actions = buttonActions.createActions(context, notificationId, channelId, message);
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
    }

    private static void applySound(Context context, String sound, NotificationCompat.Builder builder) {
        if (TextUtil.isEmpty(sound)) {
            return;
        }

        int soundId = NotificationUtils.getResourceId(context, sound, "raw");
        if (soundId > 0) {
            builder.setSound(new Uri.Builder().scheme("android.resource")
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(soundId))
                    .build(), AudioManager.STREAM_NOTIFICATION);
            // Options without a sound set the default-sound flag, which would override this sound.
            builder.setDefaults(builder.build().defaults & ~Notification.DEFAULT_SOUND);
        }
    }

    /**
     * Returns null and sets nothing when there is no source. Any exception from loading or from
     * prepareIcon is logged and swallowed, so a broken image does not stop the notification from
     * being built.
     */
    private Bitmap loadLargeIcon(Context context, LargeIconInfo info, NotificationCompat.Builder builder) {
        if (info == null || TextUtil.isEmpty(info.getSource())) {
            return null;
        }

        Bitmap icon = null;
        BitmapLoader loader = new BitmapLoader(info.getSource());
        try {
            // load(...).get() runs here on the executor thread, which is why this method is
            // reached only from the background task in show.
            icon = NotificationImageUtils.prepareIcon(context, loader.load(context).get());
        } catch (Exception e) {
            PushLog.e(TAG, "failed to load large icon image", e);
        }

        // if the loader can not load bitmap, loaded icon bitmap will be null.
        builder.setLargeIcon(icon);
        return icon;
    }

    /**
     * A null media bitmap or any exception leaves the builder's existing style in place, normally
     * the BigTextStyle from applyText.
     */
    private void applyMedia(Context context, MediaInfo info, Bitmap icon, NotificationCompat.Builder builder) {
        if (info == null || TextUtil.isEmpty(info.getSource())) {
            return;
        }

        BitmapLoader loader = new BitmapLoader(info.getSource());
        try {
            Bitmap mediaBitmap = loader.load(context).get();
            if (mediaBitmap != null) {
                // With no large icon loaded, the media image doubles as the collapsed large icon
                // after passing through prepareIcon.
                if (icon == null) {
                    icon = NotificationImageUtils.prepareIcon(context, mediaBitmap);
                    builder.setLargeIcon(icon);
                }

                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(mediaBitmap);

                // Expandable media passes null, hiding the large icon in the expanded view;
                // otherwise the same icon shows in both states.
                if (info.isExpandable()) {
                    style.bigLargeIcon((Bitmap) null);
                } else {
                    style.bigLargeIcon(icon);
                }

                builder.setStyle(style);
            }
        } catch (Exception e) {
            PushLog.e(TAG, "failed to load media image", e);
        }
    }

    /**
     * A null body keeps the default single-line style, while an empty string still sets
     * BigTextStyle.
     */
    private void applyText(CharSequence text, NotificationCompat.Builder builder) {
        if (text == null) {
            return;
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);

        builder.setStyle(style);
    }

    /**
     * With the increment of 0 passed by show, the number set is the message's badge number
     * unchanged.
     */
    private void applyBadgeNumber(int number, int increment, NotificationCompat.Builder builder) {
        builder.setNumber(number + increment);
    }

    /**
     * Receives the finished notification with its id; posting it is left to the implementation.
     */
    public interface NotificationCallback {
        void onBuilt(int id, Notification notification);
    }
}
