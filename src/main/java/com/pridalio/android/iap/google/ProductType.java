/*
 * Holds the three supported product types as the only instances, since the constructor is private,
 * so values returned by fromString can be compared with ==.
 */
package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;

/** The IAP product types that the Google store supports. */
public final class ProductType {

    public static final ProductType CONSUMABLE = new ProductType("CONSUMABLE");
    public static final ProductType AUTO_RENEWABLE = new ProductType("AUTO_RENEWABLE");
    public static final ProductType CONSUMABLE_AUTO_RENEWABLE = new ProductType("CONSUMABLE_AUTO_RENEWABLE");

    private final String name;

    private ProductType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches ignoring case, so "consumable" gives CONSUMABLE; null or any other name throws the
     * 1007 type-not-supported exception naming that value.
     */
    public static ProductType fromString(String name) throws IapException {
        for (ProductType type : new ProductType[]{CONSUMABLE, AUTO_RENEWABLE, CONSUMABLE_AUTO_RENEWABLE}) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw IapExceptions.newProductTypeNotSupported(name);
    }
}
