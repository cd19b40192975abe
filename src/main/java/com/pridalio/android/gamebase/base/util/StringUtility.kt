/*
 * Null-tolerant string checks and a capitalize helper, callable statically from Java.
 */
package com.pridalio.android.gamebase.base.util

import java.util.Locale

class StringUtility {
	companion object {
		@JvmStatic
		fun isNullOrEmpty(string: String?): Boolean {
			return string == null || string.isEmpty()
		}

		@JvmStatic
		fun isNullOrBlank(string: String?): Boolean {
			return string == null || string.isBlank()
		}

		@JvmStatic
		fun capitalize(string: String?): String {
			if (string == null) {
				return ""
			}

			// Only a lowercase first character is uppercased, using Locale.ROOT: 'abc' becomes
			// 'Abc', while 'Abc', '1a' and '' come back unchanged.
			return if (string.isNotEmpty() && string[0].isLowerCase()) {
				return StringBuilder().append(string.substring(0, 1).uppercase(Locale.ROOT)).append(string.substring(1)).toString()
			} else {
				string
			}
		}
	}
}
