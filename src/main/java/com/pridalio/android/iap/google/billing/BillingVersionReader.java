/*
 * Reads the int field zzk from a BillingClient instance by reflection and uses it as the billing
 * version, looking the field up on the library's BillingClientImpl class through Reflect.
 */
package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;
import com.pridalio.android.util.Reflect;

import java.lang.reflect.Field;

final class BillingVersionReader {

    static int getBillingVersion(BillingClient billingClient)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return readIntField(billingClient, "zzk");
    }

    // Reads an int field declared on the billing client implementation class.
    private static int readIntField(Object target, String fieldName)
            throws ClassNotFoundException, NoSuchFieldException,
            IllegalAccessException {
        // A missing class or field, or a denied access, surfaces as a checked exception;
        // GoogleBillingClientImpl.updateBillingVersion catches each of these and stores -1.
        final Class billingClientImpl = Reflect.getClass("com.android.billingclient.api.BillingClientImpl");
        final Field field = Reflect.getField(billingClientImpl, fieldName);
        return Reflect.getInt(target, field);
    }
}
