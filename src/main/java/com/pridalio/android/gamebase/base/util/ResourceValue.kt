/*
 * Sealed variants naming a value to look up; type selects the resource kind, 'string' or 'bool'.
 */
package com.pridalio.android.gamebase.base.util

sealed class ResourceValue(val name: String, val type: String) {
	object EmptyValue : ResourceValue("", "")

	class StringValue(name: String, val value: String = "") : ResourceValue(name, "string")

	class BooleanValue(name: String, val value: Boolean = false) : ResourceValue(name, "bool")
}
