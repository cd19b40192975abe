/*
 * Carries the image notice display options through a builder. The dim colour defaults to black at
 * about half opacity, and the load timeout defaults to 5000 ms.
 */
package com.pridalio.android.gamebase.imagenotice;

import android.graphics.Color;

/**
 * How image notices show: the colour that dims the game behind them, and how long (ms) a page may
 * take to start loading before every notice closes with an error. A timeout of 0 or less (the
 * engine sends 0 when it gives none) takes the default of 5 seconds.
 */
public class ImageNoticeConfiguration {

    static final long DEFAULT_TIMEOUT_MS = 5000;

    private final int backgroundColor;
    private final long timeoutMs;

    private ImageNoticeConfiguration(Builder builder) {
        backgroundColor = builder.backgroundColor;
        timeoutMs = builder.timeoutMs;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder fields start at the defaults, so build with no setter calls still gives a
         * complete configuration.
         */
        private int backgroundColor = Color.parseColor("#80000000");
        private long timeoutMs = DEFAULT_TIMEOUT_MS;

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTimeout(long timeoutMs) {
            // For example, setTimeout(3000) keeps 3000, while setTimeout(0) and setTimeout(-1)
            // both give 5000.
            this.timeoutMs = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
            return this;
        }

        public ImageNoticeConfiguration build() {
            return new ImageNoticeConfiguration(this);
        }
    }
}
