package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.ValueObject

data class LogLevel(val name: String, val priority: Int) : ValueObject() {
    /**
     * Replaces the data-class string form with JSON. Equality still uses both name and priority.
     */
    override fun toString(): String {
        return toJsonString()
    }
}

/**
 * Toast 로거의 로그 레벨을 Gamebase 로그 레벨로 변환합니다.
 */
fun com.pridalio.android.logger.LogLevel.toGbLogLevel(): LogLevel {
    return LogLevel(this.name(), this.priority())
}
