/*
 * Uses the content provider's creation as a startup hook for the SDK. Verbose logging stays on
 * while the bootstrap, toast logger and core activation run, and is then lowered to warnings. The
 * provider serves no data.
 */
package com.pridalio.android.gamebase

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.util.Log
import android.support.annotation.Keep
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.toastlogger.ToastLoggerBridge

/**
 * Provider가 생성될 때 Gamebase SDK를 활성화하는 Provider
 *
 * 베이스 모듈 초기화 및 toastlogger 초기화 수행 후 activate() 호출
 */
@Keep
class GamebaseInitProvider : ContentProvider() {
    companion object {
        private const val TAG = "GamebaseInitProvider"
    }

    override fun onCreate(): Boolean {
        // Verbose level makes startup logs visible; it is lowered to warnings after setup.
        Logger.setLogLevel(Log.VERBOSE)
        GamebaseBootstrap.start()
        Logger.d(TAG, "Try to active Gamebase SDK.")
        val context = context
        // Without a context, the toast logger and activation are skipped, but the log level still
        // drops to warnings.
        if (context != null) {
            ToastLoggerBridge.initializeWithCallback(context) {
                // nothing to do
            }
            GamebaseCore.getInstance().activate(context)
        } else {
            Logger.v(TAG, "Context should not be null.")
        }

        // Provider 초기화 작업이 완료되면 로그 레벨을 5로 변경
        Logger.setLogLevel(Log.WARN)
        // Reports false as the load result whether or not activation ran.
        return false
    }

    /**
     * No data is served: query, getType and insert return null, and delete and update report zero
     * rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
