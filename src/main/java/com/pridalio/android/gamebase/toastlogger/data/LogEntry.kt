/*
 * Holds one log record as a string-keyed map (logType, logLevel, body, createTime, transactionID)
 * plus an optional map of user fields. A record comes either from the nested Builder, whose build
 * checks the fields, or from the public constructor that converts a logger LogEntry. The typed
 * getters cast values read back out of that same map. toString turns both maps into indented JSON.
 */
package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.util.Validate
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import com.pridalio.android.logger.LogLevel as ToastLogLevel

/**
 * 로그 전송을 위한 데이터 엔트리
 */
class LogEntry {

    /**
     * 로그 출력을 위한 엔트리 빌더
     */
    class Builder {
        /**
         * These defaults let build pass with no setter called: type NORMAL, level NONE converted
         * through toGbLogLevel, an empty message, and a fresh random UUID as the transaction id.
         */
        var mLogType: String? = "NORMAL"
        var mLogLevel: LogLevel? = ToastLogLevel.NONE.toGbLogLevel()
        var mLogMessage: String? = ""
        var mTransactionId: String? = UUID.randomUUID().toString()
        var mUserField: MutableMap<String, Any>? = null

        /**
         * A null or empty type is ignored, so the earlier value stays (initially NORMAL);
         * setTransactionId follows the same rule.
         */
        fun setLogType(logType: String?): Builder {
            logType.takeIf { !it.isNullOrEmpty() }?.let {
                mLogType = logType
            }
            return this
        }

        fun setLogLevel(logLevel: LogLevel?): Builder {
            logLevel?.let {
                mLogLevel = logLevel
            }
            return this
        }

        fun setLogMessage(logMessage: String?): Builder {
            logMessage?.let {
                mLogMessage = logMessage
            }
            return this
        }

        /**
         * A pair with a null key or null value is dropped without notice. The map is created on
         * the first accepted pair, and a repeated key replaces the earlier value.
         */
        fun setUserField(key: String?, value: Any?): Builder {
            if (null != key && null != value) {
                if (mUserField == null) {
                    mUserField = HashMap()
                }
                mUserField?.put(key, value)
            }
            return this
        }

        /**
         * A null or empty map is ignored; otherwise its entries are merged into any existing
         * fields, and keys already present are overwritten.
         */
        fun setUserFields(fields: Map<String, Any>?): Builder {
            if (!(fields.isNullOrEmpty())) {
                if (mUserField == null) {
                    mUserField = HashMap()
                }
                mUserField?.putAll(fields)
            }
            return this
        }

        fun setTransactionId(transactionId: String?): Builder {
            transactionId.takeIf { !it.isNullOrEmpty() }?.let {
                mTransactionId = transactionId
            }
            return this
        }

        /**
         * The setters never store null or empty values, so these checks can only trip when the
         * public fields are assigned directly.
         */
        fun build(): LogEntry {
            Validate.notNullOrEmpty(mLogType, "Log type cannot be null or empty.")
            Validate.notNull(mLogLevel, "Log level cannot be null.")
            Validate.notNull(mLogMessage, "Log message cannot be null.")
            Validate.notNullOrEmpty(mTransactionId, "Log transaction id cannot be null or empty.")
            return LogEntry(this)
        }
    }

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    private val mData: MutableMap<String, Any?> = HashMap()
    private var mUserField: MutableMap<String, Any>? = null

    /**
     * Converts a logger entry. The level is mapped with toGbLogLevel, createTime is taken at the
     * moment of this conversion, and the entry keeps the userFields map exactly as the source
     * returns it.
     */
    constructor(log: com.pridalio.android.logger.LogEntry) {
        mData["logType"] = log.logType
        mData["logLevel"] = log.logLevel.toGbLogLevel()
        mData["body"] = log.logMessage
        mData["createTime"] = System.currentTimeMillis()
        mData["transactionID"] = log.transactionId
        mUserField = log.userFields
    }

    private constructor(builder: Builder) {
        mData["logType"] = builder.mLogType
        mData["logLevel"] = builder.mLogLevel
        mData["body"] = builder.mLogMessage
        mData["createTime"] = System.currentTimeMillis()
        mData["transactionID"] = builder.mTransactionId
        // A copy of the builder's map, so later setUserField calls on the same builder leave
        // this entry as it was built.
        mUserField = builder.mUserField?.let { HashMap(it) }
    }

    /**
     * Each getter casts the stored value, so a null stored under that key makes the cast throw
     * instead of returning null.
     */
    val logType: String
        get() = getData("logType") as String
    val logLevel: LogLevel
        get() = getData("logLevel") as LogLevel
    val logMessage: String
        get() = getData("body") as String
    val createTime: Long
        get() = getData("createTime") as Long
    val transactionId: String
        get() = getData("transactionID") as String

    /**
     * Returns the backing map itself, so code in this module sees any later change to the entry.
     */
    internal val allData: Map<String, Any?>
        get() = mData

    /**
     * Returns the live map rather than a copy; it is null when no user field was ever supplied or
     * set.
     */
    fun getUserFields(): Map<String, Any>? {
        return mUserField
    }

    fun setUserFields(fields: Map<String, Any>?) {
        if (!(fields.isNullOrEmpty())) {
            if (mUserField == null) {
                mUserField = HashMap()
            }
            mUserField?.putAll(fields)
        }
    }

    @Suppress("unused")
    internal fun getData(key: String): Any? {
        return mData[key]
    }

    /**
     * The logLevel key is overwritten with just the level's name, because the map holds a LogLevel
     * object. putOpt leaves out userFields when it is null. Output is indented by 2 spaces; on
     * JSONException the stack trace is printed and the default Object string is returned.
     */
    override fun toString(): String {
        return try {
            var userFields: JSONObject? = null
            mUserField?.let {
                userFields = JsonUtil.toJSONObject(it)
            }
            JSONObject(mData).putOpt("logLevel", logLevel.name)
                    .putOpt("userFields", userFields)
                    .toString(2)
        } catch (e: JSONException) {
            e.printStackTrace()
            super.toString()
        }
    }

    fun getUserField(key: String?): Any? {
        return mUserField?.get(key)
    }

    /**
     * Same rule as Builder.setUserField: a null key or value leaves the fields unchanged.
     */
    fun setUserField(key: String?, value: Any?) {
        if (null != key && null != value) {
            if (mUserField == null) {
                mUserField = HashMap()
            }
            mUserField?.put(key, value)
        }
    }

}
