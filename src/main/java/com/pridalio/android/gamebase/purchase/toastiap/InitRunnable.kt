/*
 * InitRunnable holds a configuration builder and builds it only when run, so settings changed on
 * the builder before then are included. The Gamebase configuration is read only for the store code
 * shown in the debug log.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.toastgb.iap.ToastGbIap
import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration

/** Starts ToastGbIap with the built configuration; run on the UI thread. */
internal class InitRunnable(
    private val builder: ToastGbIapConfiguration.Builder,
    private val gbIapConfiguration: GamebaseToastIapConfiguration
) : Runnable {
    override fun run() {
        Logger.d("PurchaseIAPAdapter", "ToastGbIap.initialize(${gbIapConfiguration.storeCode})")
        ToastGbIap.initialize(builder.build())
    }
}
