/*
 * Immutable settings that each push call reads: the application context used to look up the server
 * URL, the app key used as a URL path segment, and an optional language that registration sends as
 * JSON null when unset. The getters are package-private, so only the push package reads these
 * values. Instances come only from newBuilder, which needs both a context and an app key.
 */
package com.pridalio.android.push;

import android.content.Context;

import com.pridalio.android.ServiceZone;

/**
 * What ToastPush talks to the push server with: the app key, the zone and the display language.
 */
public class ToastPushConfiguration {

    private final Context context;
    private final String appKey;
    private final ServiceZone serviceZone;
    private final String language;

    private ToastPushConfiguration(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        serviceZone = builder.serviceZone;
        language = builder.language;
    }

    public static Builder newBuilder(Context context, String appKey) {
        return new Builder(context, appKey);
    }

    Context getContext() {
        return context;
    }

    String getAppKey() {
        return appKey;
    }

    String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        return "ToastPushConfiguration{appKey=" + appKey + ", serviceZone=" + serviceZone
                + ", language=" + language + "}";
    }

    public static class Builder {
        private final Context context;
        private final String appKey;
        private ServiceZone serviceZone = ServiceZone.REAL;
        private String language;

        private Builder(Context context, String appKey) {
            // The application context is stored, so a configuration held in ToastPush's static
            // field does not hold an activity.
            this.context = context.getApplicationContext();
            this.appKey = appKey;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public ToastPushConfiguration build() {
            return new ToastPushConfiguration(this);
        }
    }
}
