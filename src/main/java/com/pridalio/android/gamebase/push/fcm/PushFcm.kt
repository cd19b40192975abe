/*
 * Checks that every string resource named in a comma-separated manifest meta-data entry exists. It
 * returns an error for the first name that is missing, or null when all names resolve or the entry
 * is absent. PushAdapter creates this class by reflection and only reports the error it returns.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context
import android.content.pm.PackageManager
import android.support.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.push.GamebaseToastPushableAdapterBase

/**
 * PushFCM
 */
@Keep
class PushFcm : GamebaseToastPushableAdapterBase {

    override fun validate(context: Context): GamebaseException? {
        try {
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = appInfo.metaData
            val resourcesValidate = bundle.getString("com.gamebase.sdk.push.firebase.resources_validate")

            if (resourcesValidate != null) {
                // Entries are split on commas without trimming, so "a,b" checks "a" and "b", but
                // "a, b" checks " b" with its leading space.
                val validateList = resourcesValidate.split(",")
                for (resourceName in validateList) {
                    if (!Utility.isValidResourceId(Utility.getResourceId(context, resourceName, "string"))) {
                        return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.push.fcm.PushFcm", 5999,
                                "While using the Push-FCM module, the '" + resourceName + "' value is not defined.")
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is returned as the same 5999 code wrapping the cause, for example when
            // the manifest has no meta-data bundle.
            return GamebaseException("com.pridalio.android.gamebase.push.fcm.PushFcm", 5999, e)
        }

        return null
    }
}
