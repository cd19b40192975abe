/*
 * When Android creates this content provider, onCreate registers a
 * GamebasePurchaseBroadcastReceiver for the PURCHASES_UPDATED action, so matching broadcasts reach
 * GamebaseToastIap without a separate setup call. The provider stores and serves no data.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.support.annotation.Keep

@Keep
class GamebasePurchaseInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val receiver = GamebasePurchaseBroadcastReceiver()
        val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
        // With a null context the receiver is not registered, and no error is raised.
        context?.registerReceiver(receiver, filter)
        return false
    }

    /**
     * query, insert, update, delete and getType ignore their arguments and return null or 0.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }
}
