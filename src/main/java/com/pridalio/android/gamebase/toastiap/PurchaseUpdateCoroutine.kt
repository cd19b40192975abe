/*
 * Purchase-update coroutine entry point; it only runs the one-time initialization check.
 */
package com.pridalio.android.gamebase.toastiap

internal suspend fun GamebaseToastIap.purchaseUpdateCoroutine() {
    checkAndInitializeOnce()
}
