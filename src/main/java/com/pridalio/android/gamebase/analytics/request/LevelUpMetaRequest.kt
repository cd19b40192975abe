/*
 * A setUserMeta request whose userMetaData merges GameUserData with the level-up details.
 */
package com.pridalio.android.gamebase.analytics.request

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData

@Suppress("PrivatePropertyName", "TooManyFunctions")
internal class LevelUpMetaRequest(levelUpData : LevelUpData, gameUserData: GameUserData, baseInfo : AnalyticsRequestBaseInfo) :
    SetUserMetaRequest(baseInfo) {

    init {
        putPayload("userMetaData", buildUserMetaMap(levelUpData, gameUserData))
    }

    /**
     * toMap returns a fresh map, so these writes leave gameUserData unchanged; levelUpData's level
     * wins, e.g. stored level 4 and level-up level 5 send userLevel 5.
     */
    private fun buildUserMetaMap(levelUpData : LevelUpData, gameUserData: GameUserData): MutableMap<String, Any> {
        val map = gameUserData.toMap()

        map["userLevel"] = levelUpData.userLevel
        map["levelUpTime"] = levelUpData.levelUpTime

        return map
    }
}
