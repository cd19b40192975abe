/*
 * Pairs a nullable current store code with a non-null new store code, with value equality and
 * hashing over both and a named-field text form.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.base.ValueObject

internal data class GamebaseSystemInfoStoreCodeChangedResult(
        val currStoreCode: String?,
        val newStoreCode: String
) : ValueObject() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GamebaseSystemInfoStoreCodeChangedResult) return false

        if (currStoreCode != other.currStoreCode) return false
        return newStoreCode == other.newStoreCode
    }

    override fun hashCode(): Int {
        // Any?.hashCode() gives 0 when currStoreCode is null, so the hash is then just
        // newStoreCode's hash.
        var result = currStoreCode.hashCode()
        result = 31 * result + newStoreCode.hashCode()
        return result
    }

    override fun toString(): String {
        return "GamebaseSystemInfoStoreCodeChangedResult(currStoreCode=$currStoreCode, newStoreCode=$newStoreCode)"
    }
}
