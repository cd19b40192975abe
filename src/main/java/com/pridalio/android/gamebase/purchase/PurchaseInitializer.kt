/*
 * Runs the toast purchase setup at most once. The mutex makes concurrent callers wait in turn, and
 * each caller after a finished run sees initialized and returns.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class PurchaseInitializer(
    var configured: Boolean = false,
    var active: Boolean = false,
    var debug: Boolean = false,
    var initialized: Boolean = false
) {
    private val mutex = Mutex()

    private fun isReady(useAutoConsume: Boolean): Boolean =
            configured && active

    suspend fun initOnce(
        gamebaseToastPurchasable: GamebaseToastPurchasable?,
        iapConfiguration: GamebaseToastIapConfiguration,
        useAutoConsume: Boolean = false
    ) {
        mutex.withLock {
            if (initialized)
                return

            // Returns without setting initialized, so a later call can try again once configured
            // and active are both true.
            if (!isReady(useAutoConsume))
                return

            gamebaseToastPurchasable?.let { purchasable ->
                purchasable.init(iapConfiguration)

                // Poll every 250ms, giving up after 5 seconds
                var waitTime = 0L
                // The lock stays held while polling, so other callers suspend here too. The check
                // comes after each delay, and at 5000 the limit is not yet passed, so the loop
                // breaks after the 21st delay with 5250ms logged.
                while (!purchasable.isInitialized()) {
                    delay(250)
                    waitTime += 250L
                    if (waitTime > 5000) {
                        Logger.w("GamebaseToastPurchaseInitializer", "The wait time is more than ${waitTime}ms, canceling the wait ToastGbIap.initialize()")
                        break
                    }
                }
            }

            // This is set even after a timeout or a null purchasable, so no later call retries.
            initialized = true
        }
    }
}
