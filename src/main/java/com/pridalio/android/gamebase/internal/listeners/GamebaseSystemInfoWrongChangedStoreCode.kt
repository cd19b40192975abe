/*
 * Carries the same pair as the store-code-changed result, a nullable current store code and a
 * non-null new one, but as a separate type, so the two never compare equal.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.base.ValueObject

internal data class GamebaseSystemInfoWrongChangedStoreCode(
        val currStoreCode: String?,
        val newStoreCode: String
) : ValueObject() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GamebaseSystemInfoWrongChangedStoreCode) return false

        if (currStoreCode != other.currStoreCode) return false
        return newStoreCode == other.newStoreCode
    }

    override fun hashCode(): Int {
        // A null currStoreCode hashes as 0 rather than throwing.
        var result = currStoreCode.hashCode()
        result = 31 * result + newStoreCode.hashCode()
        return result
    }

    override fun toString(): String {
        return "GamebaseSystemInfoWrongChangedStoreCode(currStoreCode=$currStoreCode, newStoreCode=$newStoreCode)"
    }
}
