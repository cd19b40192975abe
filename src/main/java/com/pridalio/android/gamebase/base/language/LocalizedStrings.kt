/*
 * Gives one language's string keys and the text stored for each key.
 */
package com.pridalio.android.gamebase.base.language

/** The localized strings of one language. */
interface LocalizedStrings {
    fun getLocalizedStringKeys(): List<String>

    fun getLocalizedString(localizedStringKey: String): String
}
