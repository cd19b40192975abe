/*
 * Immutable notification settings, made through a Builder whose defaults are foreground off, badge
 * on, high priority, no small icon and no sound. buildUpon copies the stored values into a fresh
 * Builder, so a variant can be made without changing the original.
 */
package com.pridalio.android.push.notification;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * How notifications are shown. Integer.MIN_VALUE marks the small icon, color and light color as
 * unset; a null vibrate pattern or sound leaves the system's default.
 */
public class ToastNotificationOptions {

    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final int priority;
    private final int smallIcon;
    private final Uri sound;

    private ToastNotificationOptions(Builder builder) {
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
        priority = builder.priority;
        smallIcon = builder.smallIcon;
        sound = builder.sound;
    }

    /**
     * Equivalent to new Builder().build(), so it carries exactly the builder defaults.
     */
    public static ToastNotificationOptions newDefaultOptions() {
        return new Builder().build();
    }

    public Builder buildUpon() {
        return new Builder()
                .enableForeground(foregroundEnabled)
                .enableBadge(badgeEnabled)
                .setPriority(priority)
                .setSmallIcon(smallIcon)
                .setSound(sound);
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public int getPriority() {
        return priority;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getColor() {
        return Integer.MIN_VALUE;
    }

    public int getLightColor() {
        return Integer.MIN_VALUE;
    }

    public int getLightOnMs() {
        return 0;
    }

    public int getLightOffMs() {
        return 0;
    }

    public long[] getVibratePattern() {
        return null;
    }

    public Uri getSound() {
        return sound;
    }

    public static class Builder {
        private boolean foregroundEnabled;
        private boolean badgeEnabled = true;
        /**
         * A NotificationCompat priority; from API level O the channel's importance decides
         * instead.
         */
        private int priority = NotificationCompat.PRIORITY_HIGH;
        /**
         * Stays at the unset marker until setSmallIcon gives a drawable resource id.
         */
        private int smallIcon = Integer.MIN_VALUE;
        private Uri sound;

        public Builder enableForeground(boolean enable) {
            foregroundEnabled = enable;
            return this;
        }

        public Builder enableBadge(boolean enable) {
            badgeEnabled = enable;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        /**
         * The sound is the raw resource, as android.resource://package/id.
         */
        public Builder setSound(Context context, int rawResId) {
            return setSound(new Uri.Builder().scheme("android.resource")
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(rawResId))
                    .build());
        }

        /**
         * Only this class can set a Uri directly. Outside callers go through the raw-resource
         * overload, and buildUpon uses this one to copy the stored Uri.
         */
        private Builder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        /**
         * Each build copies the builder's current values, so later setter calls do not affect
         * options already built.
         */
        public ToastNotificationOptions build() {
            return new ToastNotificationOptions(this);
        }
    }
}
