/*
 * An immutable description of the web view screen, produced by its Builder and read by
 * GamebaseWebViewActivity in onCreate. The Builder starts from defaults: an empty title,
 * unspecified orientation, a fixed bar colour, a 48 dp bar, a visible back button and no button
 * images. Each setter returns the builder so calls can be chained. The image setters turn a
 * drawable name into a resource id at build time, with 0 standing for no image.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

/**
 * How the web view screen looks: the navigation bar's title, colour and height (dp), the back and
 * close buttons' images (0: the plain placeholder button) and the screen orientation.
 */
public class GamebaseWebViewConfiguration {

    /**
     * Each field is copied from the builder, so changing the builder later does not alter a
     * configuration already built.
     */
    private final String titleText;
    private final int screenOrientation;
    private final int navigationBarColor;
    /**
     * Stored in dp; the activity multiplies it by the display density.
     */
    private final int navigationBarHeight;
    private final boolean backButtonVisible;
    private final int backButtonImageResource;
    private final int closeButtonImageResource;

    private GamebaseWebViewConfiguration(Builder builder) {
        titleText = builder.titleText;
        screenOrientation = builder.screenOrientation;
        navigationBarColor = builder.navigationBarColor;
        navigationBarHeight = builder.navigationBarHeight;
        backButtonVisible = builder.backButtonVisible;
        backButtonImageResource = builder.backButtonImageResource;
        closeButtonImageResource = builder.closeButtonImageResource;
    }

    public String getTitleText() {
        return titleText;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public int getNavigationBarColor() {
        return navigationBarColor;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public boolean isBackButtonVisible() {
        return backButtonVisible;
    }

    public int getBackButtonImageResource() {
        return backButtonImageResource;
    }

    public int getCloseButtonImageResource() {
        return closeButtonImageResource;
    }

    public static class Builder {
        private String titleText = "";
        /**
         * UNSPECIFIED leaves the orientation to the system.
         */
        private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        /**
         * Color.rgb yields a fully opaque colour int.
         */
        private int navigationBarColor = Color.rgb(38, 50, 56);
        /**
         * At density 3.0 this default is drawn 144 px tall.
         */
        private int navigationBarHeight = 48;
        private boolean backButtonVisible = true;
        /**
         * Zero by default, which makes the activity keep the placeholder text button.
         */
        private int backButtonImageResource;
        private int closeButtonImageResource;

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setNavigationBarColor(int navigationBarColor) {
            this.navigationBarColor = navigationBarColor;
            return this;
        }

        public Builder setNavigationBarHeight(int navigationBarHeight) {
            this.navigationBarHeight = navigationBarHeight;
            return this;
        }

        public Builder setBackButtonVisible(boolean backButtonVisible) {
            this.backButtonVisible = backButtonVisible;
            return this;
        }

        /** The drawable of that name in the app's resources; none keeps the placeholder. */
        public Builder setBackButtonImageResource(Context context, String resourceName) {
            backButtonImageResource = drawableId(context, resourceName);
            return this;
        }

        /** The drawable of that name in the app's resources; none keeps the placeholder. */
        public Builder setCloseButtonImageResource(Context context, String resourceName) {
            closeButtonImageResource = drawableId(context, resourceName);
            return this;
        }

        /**
         * Each call creates a new configuration, so one builder can produce several.
         */
        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }

        private static int drawableId(Context context, String resourceName) {
            // A null or empty name skips the lookup and yields 0.
            if (resourceName == null || resourceName.isEmpty()) {
                return 0;
            }
            // getIdentifier returns 0 when no drawable has that name in the app's package, so a
            // misspelled name also keeps the placeholder.
            return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        }
    }
}
