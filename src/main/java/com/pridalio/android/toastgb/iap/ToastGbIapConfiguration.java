/*
 * Collects, through its Builder, the settings an IAP client is made from: the context, an app key,
 * a service zone that starts as REAL, and the store codes in the order they were added. The
 * builder creates the configuration at once and fills it field by field, so build hands back that
 * same instance, and getStoreCodes returns the set itself.
 */
package com.pridalio.android.toastgb.iap;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class ToastGbIapConfiguration {

    private final Context context;
    /**
     * Insertion-ordered and free of duplicates: adding "GG" twice keeps one entry, and the stores
     * come back in the order addStore first saw them.
     */
    private final Set<String> storeCodes = new LinkedHashSet<>();
    private String appKey;
    private ToastGbServiceZone serviceZone = ToastGbServiceZone.REAL;

    private ToastGbIapConfiguration(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public ToastGbServiceZone getServiceZone() {
        return serviceZone;
    }

    public Set<String> getStoreCodes() {
        return storeCodes;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final ToastGbIapConfiguration configuration;

        Builder(Context context) {
            configuration = new ToastGbIapConfiguration(context);
        }

        public Builder setAppKey(String appKey) {
            configuration.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(ToastGbServiceZone serviceZone) {
            configuration.serviceZone = serviceZone;
            return this;
        }

        public Builder addStore(String storeCode) {
            configuration.storeCodes.add(storeCode);
            return this;
        }

        public ToastGbIapConfiguration build() {
            return configuration;
        }
    }
}
