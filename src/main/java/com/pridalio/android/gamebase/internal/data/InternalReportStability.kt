/*
 * Holds the three LaunchingStability values named alpha, beta and real, with equality and hashing
 * over all three and a JSON string as its text form.
 */
package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingStability

internal data class InternalReportStability(
        val alpha: LaunchingStability,
        val beta: LaunchingStability,
        val real: LaunchingStability
) : ValueObject() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InternalReportStability) return false

        if (alpha != other.alpha) return false
        if (beta != other.beta) return false
        return real == other.real
    }

    override fun hashCode(): Int {
        // Combines as 961*alpha + 31*beta + real with Int overflow wrapping, following the same
        // field order that equals checks.
        var result = alpha.hashCode()
        result = 31 * result + beta.hashCode()
        result = 31 * result + real.hashCode()
        return result
    }

    override fun toString(): String {
        return toJsonString()
    }
}
