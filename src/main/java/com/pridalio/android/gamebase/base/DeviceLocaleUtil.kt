package com.pridalio.android.gamebase.base

import java.util.Locale

/** The device's locale. */
object DeviceLocaleUtil {
    /** The language of the device's default locale, e.g. "en". */
    @JvmStatic
    fun getDeviceLanguageCode(): String = Locale.getDefault().language
}
