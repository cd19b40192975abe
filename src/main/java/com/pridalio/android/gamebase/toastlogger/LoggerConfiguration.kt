/*
 * Holds the app key, crash-reporter flag and zone type for the Toast logger. Because the
 * constructor is private, an instance can only come from the nested Builder, usually reached
 * through a newBuilder overload; build copies whatever values the builder holds at that moment.
 */
package com.pridalio.android.gamebase.toastlogger

import android.support.annotation.Keep

import com.pridalio.android.gamebase.base.ValueObject

class LoggerConfiguration private constructor(
    val appKey: String,
    val enableCrashReporter: Boolean,
    val zoneType: String
) : ValueObject() {

    /**
     * As a data class, its equals, hashCode and toString use only appKey and enableCrashReporter,
     * so two builders that differ only in zoneType compare equal.
     */
    @Keep
    data class Builder(private val appKey: String, private val enableCrashReporter: Boolean) {

        /**
         * Stays "real" unless the three-argument constructor or setZoneType replaces it before
         * build.
         */
        private var zoneType = "real"

        constructor(appKey: String, enableCrashReporter: Boolean, zoneType: String) : this(appKey, enableCrashReporter) {
            this.zoneType = zoneType
        }

        fun setZoneType(zoneType: String): LoggerConfiguration.Builder =
            this.also { this.zoneType = zoneType }

        fun build(): LoggerConfiguration = LoggerConfiguration(appKey, enableCrashReporter, zoneType)
    }

    companion object {
        @Keep
        @JvmStatic
        fun newBuilder(appKey: String, enableCrashReporter: Boolean): Builder = Builder(appKey, enableCrashReporter)

        @Keep
        @JvmStatic
        fun newBuilder(appKey: String): Builder = newBuilder(appKey, true)

    }
}
