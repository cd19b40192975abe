/*
 * Builds the purchase adapter by class name through its public no-argument constructor, so it is
 * only known at run time whether the class exists.
 */
package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.GamebaseRuntimeException

/** Creates the purchase module's adapter, which is looked up by name. */
object PurchaseProvider {
    private const val ADAPTER = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"

    /** @throws GamebaseRuntimeException when the purchase module is not in this build */
    @JvmStatic
    fun newToastPurchasable(): GamebaseToastPurchasable? = try {
        // as? gives null when the class loads but isn't a GamebaseToastPurchasable. Any reflective
        // failure becomes GamebaseRuntimeException with the cause attached.
        Class.forName(ADAPTER).getConstructor().newInstance() as? GamebaseToastPurchasable
    } catch (e: ReflectiveOperationException) {
        throw GamebaseRuntimeException("The purchase module ($ADAPTER) is not in this build.", e)
    }
}
