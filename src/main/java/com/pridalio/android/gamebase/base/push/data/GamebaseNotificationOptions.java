/*
 * Holds the game's notification display options, made through Builder or read from JSON with Gson,
 * and written back as JSON through ValueObject. The defaults are foreground display off, badge on,
 * priority 1, and no icon or sound name.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How the game wants its notifications shown: in the foreground too, with a badge, at a
 * priority, with a small icon (drawable name) and a sound (raw resource name). Its JSON is its
 * string form.
 */
public class GamebaseNotificationOptions extends ValueObject {

    private boolean foregroundEnabled;
    private boolean badgeEnabled = true;
    private int priority = 1;
    private String smallIconName;
    private String soundFileName;

    /**
     * Builder uses this private no-argument constructor. Gson also calls it through reflection, so
     * the field defaults survive for keys that are absent from the JSON.
     */
    private GamebaseNotificationOptions() {
    }

    public static GamebaseNotificationOptions from(String json) {
        // For example, from("{\"priority\":2}") gives priority 2 with badgeEnabled still true, and
        // a null JSON text gives null.
        return new Gson().fromJson(json, GamebaseNotificationOptions.class);
    }

    public static Builder newBuilder() {
        return new Builder();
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

    public String getSmallIconName() {
        return smallIconName;
    }

    public String getSoundFileName() {
        return soundFileName;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    public static class Builder {
        /**
         * The builder writes straight into one options instance, and build returns that same
         * instance, so setters called after build still change it.
         */
        private final GamebaseNotificationOptions options = new GamebaseNotificationOptions();

        public Builder enableForeground(boolean enable) {
            options.foregroundEnabled = enable;
            return this;
        }

        public Builder enableBadge(boolean enable) {
            options.badgeEnabled = enable;
            return this;
        }

        /**
         * The priority is stored as given, with no range check.
         */
        public Builder setPriority(int priority) {
            options.priority = priority;
            return this;
        }

        public Builder setSmallIconName(String name) {
            options.smallIconName = name;
            return this;
        }

        public Builder setSoundFileName(String name) {
            options.soundFileName = name;
            return this;
        }

        public GamebaseNotificationOptions build() {
            return options;
        }
    }
}
