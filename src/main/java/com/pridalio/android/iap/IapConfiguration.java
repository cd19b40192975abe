/*
 * Holds the settings a service is built from: the Android context, the app key, the listener that
 * hears purchase updates and the service zone. All four are fixed at construction and never
 * checked, so a null passes through to whoever reads it.
 */
package com.pridalio.android.iap;

import android.content.Context;

import com.pridalio.android.ServiceZone;

public class IapConfiguration {

    private final Context context;
    private final String appKey;
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;
    private final ServiceZone serviceZone;

    public IapConfiguration(Context context, String appKey,
                            IapService.PurchasesUpdatedListener purchasesUpdatedListener,
                            ServiceZone serviceZone) {
        this.context = context;
        this.appKey = appKey;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        this.serviceZone = serviceZone;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }
}
