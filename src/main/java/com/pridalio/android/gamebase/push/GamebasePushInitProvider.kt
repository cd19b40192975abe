/*
 * Connects Gamebase to the push library when Android creates this content provider. It registers
 * the receive, click and action listener objects, then restores notification options that were
 * saved earlier. The saved options are read as an encrypted preference JSON string, parsed into
 * GamebaseNotificationOptions, mapped onto the push library's current defaults and set as the new
 * defaults. The provider serves no data.
 */
package com.pridalio.android.gamebase.push

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.support.annotation.Keep

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.push.ToastPush
import com.pridalio.android.push.notification.ToastNotification

@Keep
internal class GamebasePushInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        ToastPush.setOnReceiveMessageListener(ReceiveMessageListener)
        ToastNotification.setOnClickListener(ClickMessageListener)
        ToastNotification.setOnActionListener(ActionListener)
        setNotificationOptions()
        return false
    }

    private fun setNotificationOptions() {
        // Resource lookups and setDefaultOptions both need a context, so a null context ends the
        // restore early.
        val ctx = context ?: return
        val gamebaseNotificationOptionsJson = PreferencesUtil.getEncryptedString("gamebase.push.notification.options", null)

        // Null or empty stored JSON means no options were saved, so the push library's defaults
        // stay as they are.
        if (gamebaseNotificationOptionsJson.isNullOrEmpty()) {
            return
        }

        val gamebaseNotificationOptions = GamebaseNotificationOptions.from(gamebaseNotificationOptionsJson)
        val toastNotificationOptions = gamebaseNotificationOptions.toToastNotificationOptions(
            context = ctx
        )
        ToastNotification.setDefaultOptions(ctx, toastNotificationOptions)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int {
        return 0
    }
}
