package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.language.LocalizedStrings

/**
 * @brief Class responsible for holding the localized strings of one language.
 * 
 * @param languageCode Language code
 * @param localizedStringsMap Map of localized strings
 * @param defaultValue Default value for missing keys
 */
class GamebaseLocalizedStrings(
    val languageCode: String,
    val localizedStringsMap: Map<String, String>,
    val defaultValue: String = "-"
) : LocalizedStrings {

    /**
     * LocalizedStrings override
     */
    override fun getLocalizedStringKeys(): List<String> {
        return localizedStringsMap.keys.toList()
    }

    override fun getLocalizedString(localizedStringKey: String): String {
        // A missing key returns defaultValue. With the default, looking up "x" in an empty map
        // gives "-".
        return localizedStringsMap[localizedStringKey] ?: defaultValue
    }
    /** LocalizedStrings override end */

}
