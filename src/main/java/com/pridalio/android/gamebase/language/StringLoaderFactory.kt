/*
 * Maps a string source type to its loader: NETWORK and FILE get a new instance on each call, while
 * RAW always returns the shared RawStringLoader object.
 */
package com.pridalio.android.gamebase.language

import kotlin.Pair

// Factory for creating string loaders
class StringLoaderFactory {
    companion object {
        fun createLoader(gamebaseStringSourceType: GamebaseStringSourceType): StringLoader {
            return when (gamebaseStringSourceType) {
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
                GamebaseStringSourceType.FILE -> ResourceStringLoader()
                GamebaseStringSourceType.RAW -> RawStringLoader
            }
        }

        fun createLoaderFromPair(gamebaseStringSourcePair: Pair<GamebaseStringSourceType, String>): StringLoader {
            // Only the type in the pair is read; its string part plays no role in choosing the
            // loader.
            val (sourceType) = gamebaseStringSourcePair
            return when (sourceType) {
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
                GamebaseStringSourceType.FILE -> ResourceStringLoader()
                GamebaseStringSourceType.RAW -> RawStringLoader
            }
        }
    }
}
