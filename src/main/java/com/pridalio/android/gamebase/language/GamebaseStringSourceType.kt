/*
 * There are three kinds, and what a target string means depends on which kind applies.
 */
package com.pridalio.android.gamebase.language

/** Where localized strings come from: a URL, a raw resource file name, or the JSON text itself. */
enum class GamebaseStringSourceType {
    NETWORK,
    FILE,
    RAW
}
