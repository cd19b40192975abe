/*
 * Carries a new level and its level-up time, mapped under the keys userLevel and levelUp.
 */
package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger

class LevelUpData(var userLevel: Int, var levelUpTime: Long) : ValueObject() {
    companion object {
        private const val TAG = "LevelUpData"
    }
    /**
     * A negative time only logs a warning; the value is kept as given.
     */
    init {
        if (levelUpTime < 0) {
            Logger.w(TAG, "levelUpTime should be positive value.")
        }
    }

    fun toMap() : Map<String, Any> {
        return mapOf("userLevel" to userLevel, "levelUp" to levelUpTime)
    }
}
