/*
 * Maps each zone to the ServiceZone constant of the same name, so ServiceZone must keep a constant
 * for every name here.
 */
package com.pridalio.android.toastgb.iap;

import com.pridalio.android.ServiceZone;

public enum ToastGbServiceZone {
    ALPHA,
    BETA,
    REAL;

    ServiceZone toServiceZone() {
        return ServiceZone.valueOf(name());
    }
}
