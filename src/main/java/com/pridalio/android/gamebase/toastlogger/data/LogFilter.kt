/*
 * Value object holding only a filter name, compared by that name.
 */
package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.ValueObject

data class LogFilter(val name: String) : ValueObject()
