/*
 * Bundles a GamebaseConfiguration with an optional LaunchingInfo and an optional
 * GamebaseException, comparing and hashing all three fields and printing each with its name.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

internal data class GamebaseCoreDataInitializeResult(
        val configuration: GamebaseConfiguration,
        val launchingInfo: LaunchingInfo?,
        val gbException: GamebaseException?
) : ValueObject() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GamebaseCoreDataInitializeResult) return false

        if (configuration != other.configuration) return false
        // Null equals only null here, so two results with no launching info and the same other
        // fields are equal.
        if (launchingInfo != other.launchingInfo) return false
        return gbException == other.gbException
    }

    override fun hashCode(): Int {
        var result = configuration.hashCode()
        // A null field adds 0, so when both nullable fields are null the hash is 961 times the
        // configuration hash.
        result = 31 * result + (launchingInfo?.hashCode() ?: 0)
        result = 31 * result + (gbException?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GamebaseCoreDataInitializeResult(configuration=$configuration, launchingInfo=$launchingInfo, gbException=$gbException)"
    }

}
