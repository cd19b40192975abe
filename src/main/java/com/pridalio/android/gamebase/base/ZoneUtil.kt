/*
 * Both checks upper-case the zone and let ServiceZone.toServiceZone resolve it, passing REAL as
 * the default argument.
 */
package com.pridalio.android.gamebase.base

import com.pridalio.android.ServiceZone
import java.util.Locale

/** Reads a zone type ("alpha", "beta", "real", any case) as the service zone it names. */
object ZoneUtil {
    @JvmStatic
    fun isAlpha(zoneType: String?): Boolean = toServiceZone(zoneType) == ServiceZone.ALPHA

    @JvmStatic
    fun isBeta(zoneType: String?): Boolean = toServiceZone(zoneType) == ServiceZone.BETA

    /**
     * Locale.ROOT makes the upper-casing independent of the device language, so "beta" becomes
     * "BETA" on every device.
     */
    private fun toServiceZone(zoneType: String?) =
        ServiceZone.toServiceZone(zoneType?.uppercase(Locale.ROOT), ServiceZone.REAL)
}
