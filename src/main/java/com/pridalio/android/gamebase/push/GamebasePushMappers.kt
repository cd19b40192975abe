/*
 * Maps data in both directions between push library types and Gamebase types. Messages and actions
 * are first written to a JSONObject and then parsed by PushMessage.from or PushAction.from, so
 * those results are nullable. Notification options translate between resource ids on the push side
 * and resource names on the Gamebase side, using ResourceUtil and the given Context.
 */
package com.pridalio.android.gamebase.push

import android.content.Context

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ResourceUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAgreement
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.event.data.PushAction
import com.pridalio.android.gamebase.event.data.PushMessage
import com.pridalio.android.push.ToastPushAgreement
import com.pridalio.android.push.TokenInfo
import com.pridalio.android.push.listener.PushAction as ToastPushAction
import com.pridalio.android.push.message.ToastPushMessage
import com.pridalio.android.push.notification.ToastNotification
import com.pridalio.android.push.notification.ToastNotificationOptions

import org.json.JSONObject

/**
 * [ToastPushMessage] 를 [PushMessage] 로 변환합니다.
 *
 * @receiver 메시지
 * @param extraField 추가할 필드 Map 데이터, key, value (Key: String, Value: Any?)
 */
internal fun ToastPushMessage.toGamebasePushMessage(
        extraField: Map<String, Any?> = mapOf()
): PushMessage? {
    // Entries in extraField replace message extras that have the same key. For example, extras
    // {isForeground=no} plus extraField {isForeground=true} gives isForeground=true.
    val extrasMap = this@toGamebasePushMessage.extras + extraField
    // id is always written. title and body are written only when non-null, and extras is stored as
    // one JSON string, not as a nested object.
    val json = JSONObject().apply {
        put("id", messageId)
        title?.let { put("title", it) }
        body?.let { put("body", it) }
        put("extras", JsonUtil.toJSONString(extrasMap))
    }

    return PushMessage.from(json.toString())
}

/**
 * [ToastPushAction] 을 [PushAction] 으로 변환합니다.
 *
 * @receiver ToastPushAction 객체
 */
internal fun ToastPushAction.toGamebasePushAction(): PushAction? {
    val json = JSONObject().apply {
        put("actionType", actionType.toString())
        // The converted message's toString() text is parsed back into a JSONObject so that message
        // is nested as an object. The key is left out when conversion gives null.
        message.toGamebasePushMessage()?.toString()?.let {
            val messageJson = JSONObject(it)
            put("message", messageJson)
        }
        userText?.let { put("userText", it) }
    }

    return PushAction.from(json.toString())
}

/**
 * [ToastPushAgreement] 를 [GamebasePushAgreement] 로 변환합니다.
 *
 * @receiver 광고성 수신 동의 상태
 */
internal fun ToastPushAgreement.toGamebasePushAgreement(): GamebasePushAgreement {
    return GamebasePushAgreement(
            allowNotifications(),
            allowAdvertisements(),
            allowNightAdvertisements()
    )
}

/**
 * [TokenInfo] 를 [GamebasePushTokenInfo] 로 변환합니다.
 *
 * @receiver 푸시 토큰 정보
 */
internal fun TokenInfo.toGamebasePushTokenInfo(): GamebasePushTokenInfo {
    // activatedDateTime is passed as its toString() text. The other fields are passed as they are,
    // in constructor order.
    return GamebasePushTokenInfo(
            pushType,
            token,
            userId,
            country,
            timeZone,
            activatedDateTime.toString(),
            language,
            agreement.toGamebasePushAgreement()
    )
}

private fun getResourceName(resId: Int, context: Context): String? {
    return ResourceUtil.getResourceName(context, resId)
}

/**
 * [ToastNotificationOptions] 를 [GamebaseNotificationOptions] 로 변환합니다.
 *
 * @receiver ToastNotification 알림 옵션
 * @param context 알림을 띄우려는 앱의 Context 객체
 *
 * @return GamebaseNotification 알림 옵션
 */
internal fun ToastNotificationOptions.toGamebaseNotificationOptions(
        context: Context
): GamebaseNotificationOptions {
    val builder = GamebaseNotificationOptions.newBuilder()
        .enableForeground(isForegroundEnabled)
        .enableBadge(isBadgeEnabled)
        .setPriority(priority)

    getResourceName(smallIcon, context)?.let {
        builder.setSmallIconName(it)
    }

    // The sound path, with every slash removed, is read as an integer resource id. For example,
    // the path /123 becomes 123, which is then turned into a resource name.
    sound?.path?.replace("/", "")?.let { resId ->
        getResourceName(resId.toInt(), context)?.let {
            builder.setSoundFileName(it)
        }
    }

    return builder.build()
}

/**
 * A null name fails the !! check and, like any other lookup exception, yields 0. Callers treat 0
 * as meaning no resource was found.
 */
private fun getResourceId(resourceName: String?, context: Context, type: String): Int {
    return try {
        ResourceUtil.getResourceId(context, resourceName!!, type)
    } catch (e: Exception) {
        0
    }
}

/**
 * [GamebaseNotificationOptions] 를 [ToastNotificationOptions] 로 변환합니다.
 *
 * @receiver Gamebase PUSH 알림 옵션
 * @param context 알림을 띄우려는 앱의 Context 객체
 *
 * @return ToastNotification 알림 옵션
 */
internal fun GamebaseNotificationOptions.toToastNotificationOptions(
        context: Context
): ToastNotificationOptions {
    // Starting from the stored defaults, or from fresh defaults when none are stored, keeps any
    // options this function does not set.
    val defaultOptions = ToastNotification.getDefaultOptions(context)
            ?: ToastNotificationOptions.newDefaultOptions()
    val builder = defaultOptions.buildUpon()
        .enableForeground(isForegroundEnabled)
        .enableBadge(isBadgeEnabled)
        .setPriority(priority)

    // Icon and sound are replaced only when the name is non-empty and resolves to a non-zero
    // drawable or raw id. Otherwise the default value stays.
    if (!smallIconName.isNullOrEmpty()) {
        val smallIconResId = getResourceId(smallIconName, context, "drawable")
        if (smallIconResId != 0) {
            builder.setSmallIcon(smallIconResId)
        }
    }

    if (!soundFileName.isNullOrEmpty()) {
        val soundResId = getResourceId(soundFileName, context, "raw")
        if (soundResId != 0) {
            builder.setSound(context, soundResId)
        }
    }

    return builder.build()
}
