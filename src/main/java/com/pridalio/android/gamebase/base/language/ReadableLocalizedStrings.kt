/*
 * Looks up per-language string sets by language code. findLocalizedStrings may return null,
 * findOrCreateLocalizedStrings never does, and getLocalizedStringsForKey maps each language to its
 * text for one key.
 */
package com.pridalio.android.gamebase.base.language

/** Read access to the localized strings of every language. */
interface ReadableLocalizedStrings {
    fun findLocalizedStrings(languageCode: String): LocalizedStrings?

    fun findOrCreateLocalizedStrings(languageCode: String): LocalizedStrings

    fun getLocalizedStringsByLanguage(): Map<String, LocalizedStrings>

    fun getLanguageCodes(): List<String>

    fun getLocalizedStringsForKey(localizedStringKey: String): Map<String, String>
}
