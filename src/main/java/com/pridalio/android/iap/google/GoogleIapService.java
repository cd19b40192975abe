/*
 * Public entry point for the Google in-app purchase service. Callers get an instance either from
 * an IapConfiguration through newService or by filling a Builder. build() validates the inputs
 * before it creates GoogleIapServiceImpl.
 */
package com.pridalio.android.iap.google;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Validate;

public abstract class GoogleIapService implements IapService {

    /**
     * The configuration's service zone replaces the builder's REAL default, so a null zone in the
     * configuration is rejected by build().
     */
    public static GoogleIapService newService(IapConfiguration config) {
        return new Builder(config.getContext())
                .setAppKey(config.getAppKey())
                .setPurchasesUpdatedListener(config.getPurchasesUpdatedListener())
                .setServiceZone(config.getServiceZone())
                .build();
    }

    public static class Builder {

        private final Context context;

        private String appKey;
        private PurchasesUpdatedListener purchasesUpdatedListener;
        private ServiceZone serviceZone;

        public Builder(final Context context) {
            this.context = context;
            // REAL is the default, so setServiceZone is only needed for another zone.
            this.serviceZone = ServiceZone.REAL;
        }

        public Builder setAppKey(final String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * All three inputs are checked before the implementation is constructed, because its
         * constructor builds the billing client right away.
         */
        public GoogleIapService build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            return new GoogleIapServiceImpl(
                    context,
                    appKey,
                    purchasesUpdatedListener,
                    serviceZone
            );
        }
    }
}
