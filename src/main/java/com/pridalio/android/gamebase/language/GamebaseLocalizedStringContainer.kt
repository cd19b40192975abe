/*
 * Keeps a per-language table of localized string sets, keyed by lowercased language code, and
 * serves it through ReadableLocalizedStrings. Data comes in as a JSON object of code-to-map
 * entries through loadFromJson and putAllLanguages, one language at a time through putLanguage or
 * putLocalizedStrings, or copied in with mergeFrom.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.language.LocalizedStrings
import com.pridalio.android.gamebase.base.language.ReadableLocalizedStrings
import com.pridalio.android.gamebase.base.log.Logger

/**
 * @brief Class responsible for holding all localized strings.
 */
class GamebaseLocalizedStringContainer : ReadableLocalizedStrings {

    /**
     * Every write path lowercases the code, so "EN" and "en" share one entry.
     */
    private val localizedStringsByLanguage: MutableMap<String, GamebaseLocalizedStrings> = mutableMapOf()

    /** ReadableLocalizedStrings overrides */
    override fun findLocalizedStrings(languageCode: String): LocalizedStrings? {
        return getLocalizedStrings(languageCode)
    }

    override fun findOrCreateLocalizedStrings(languageCode: String): LocalizedStrings {
        return getOrCreateLocalizedStrings(languageCode)
    }


    /**
     * Returns the backing map itself rather than a copy, so later puts or clear show through to
     * the caller.
     */
    override fun getLocalizedStringsByLanguage(): Map<String, LocalizedStrings> {
        return localizedStringsByLanguage
    }

    override fun getLanguageCodes(): List<String> {
        return localizedStringsByLanguage.keys.toList()
    }

    /** ReadableLocalizedStrings overrides end */


    fun loadFromJson(localizedRawStrings: String) {
        var rawMap = try {
            // Any exception from parsing or the cast is logged and yields an empty map, so the
            // table is left unchanged.
            JsonUtil.fromJson(localizedRawStrings, Map::class.java) as MutableMap<*, *>
        } catch (e: Exception) {
            Logger.e(TAG, "Could not load resource file. This file does not exist or has invalid format.")
            mutableMapOf<Any?, Any?>()
        }

        putAllLanguages(rawMap as Map<String, Map<String, String>>)
    }

    /**
     * An existing entry for the same lowercased code is replaced whole, not merged key by key;
     * inputs "EN" and "en" end as one entry from whichever is iterated last.
     */
    fun putAllLanguages(localizedStringsMap: Map<String, Map<String, String>>) {
        localizedStringsMap.forEach { (languageCode, localizedStrings) ->
            localizedStringsByLanguage[languageCode.lowercase()] = GamebaseLocalizedStrings(languageCode.lowercase(), localizedStrings)
        }
    }

    /**
     * Same-code entries here are overwritten, and the string-set objects end up shared by both
     * containers.
     */
    fun mergeFrom(gamebaseLocalizedStringContainer: GamebaseLocalizedStringContainer) {
        this.localizedStringsByLanguage.putAll(gamebaseLocalizedStringContainer.localizedStringsByLanguage)
    }


    fun putLanguage(languageCode: String, localizedStringsMap: Map<String, String>) {
        localizedStringsByLanguage[languageCode.lowercase()] = GamebaseLocalizedStrings(languageCode.lowercase(), localizedStringsMap)
    }

    fun putLocalizedStrings(gamebaseLocalizedStrings: GamebaseLocalizedStrings) {
        this.putLanguage(gamebaseLocalizedStrings.languageCode.lowercase(), gamebaseLocalizedStrings.localizedStringsMap)
    }

    fun clear() {
        localizedStringsByLanguage.clear()
    }

    fun containsLanguage(languageCode: String): Boolean {
        return this.localizedStringsByLanguage[languageCode.lowercase()] != null
    }

    fun getLocalizedStrings(languageCode: String): GamebaseLocalizedStrings {
        return this.getOrCreateLocalizedStrings(languageCode.lowercase())
    }

    /**
     * A miss returns a fresh empty set whose every lookup gives the default value; it is not
     * stored, so containsLanguage stays false.
     */
    fun getOrCreateLocalizedStrings(languageCode: String): GamebaseLocalizedStrings {
        return this.localizedStringsByLanguage[languageCode.lowercase()] ?:
            GamebaseLocalizedStrings(languageCode.lowercase(), mutableMapOf())
    }

    /**
     * For example, en holding {"ok":"OK"} and fr lacking "ok" gives {"en":"OK"}; a stored value
     * equal to the default is dropped too, as it looks like a miss.
     */
    override fun getLocalizedStringsForKey(localizedStringKey: String): Map<String, String> {
        return this.localizedStringsByLanguage.mapNotNull { (key, value) ->
            // Only languages that actually define the key are included
            if (value.getLocalizedString(localizedStringKey) != value.defaultValue) {
                key to value.getLocalizedString(localizedStringKey)
            } else {
                null
            }
        }.toMap()
    }

    companion object {
        private const val TAG = "GamebaseLocalizedStringContainer"

    }
}
