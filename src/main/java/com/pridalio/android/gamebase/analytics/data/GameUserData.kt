/*
 * Holds a player's level and optional channel, character and class ids, builds the user metadata
 * map that analytics requests send, and merges in newer values.
 */
package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject

class GameUserData(@JvmField var userLevel: Int) : ValueObject() {
    @JvmField
    var channelId: String? = null
    @JvmField
    var characterId: String? = null
    @JvmField
    var classId: String? = null

    /**
     * Returns a new map on each call; userLevel is always present, and each id is added only when
     * it is non-null and non-empty.
     */
    fun toMap() : MutableMap<String, Any> {
        val userMetaMap: MutableMap<String, Any> = mutableMapOf(
            "userLevel" to userLevel
        )

        channelId.let {
            if (!it.isNullOrEmpty()) {
                userMetaMap["channelId"] = it
            }
        }
        characterId.let {
            if (!it.isNullOrEmpty()) {
                userMetaMap["characterId"] = it
            }
        }
        classId.let {
            if (!it.isNullOrEmpty()) {
                userMetaMap["classId"] = it
            }
        }

        return userMetaMap
    }

    /**
     * userLevel is always taken from the argument, but an id is replaced only by a non-empty
     * value, so an existing characterId survives a merge whose characterId is null.
     */
    fun mergeWith(userData: GameUserData) {
        // userLevel cannot be null!
        userLevel = userData.userLevel
        userData.channelId.let {
            if (!it.isNullOrEmpty()) {
                channelId = it
            }
        }
        userData.characterId.let {
            if (!it.isNullOrEmpty()) {
                characterId = it
            }
        }
        userData.classId.let {
            if (!it.isNullOrEmpty()) {
                classId = it
            }
        }
    }
}
