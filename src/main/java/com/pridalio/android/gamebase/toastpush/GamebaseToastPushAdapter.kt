/*
 * Wraps one push backend (a GamebaseToastPushable) chosen and initialized when the adapter is
 * constructed. Each public request first runs checkPreconditions, which requires an initialized
 * Gamebase, a created pushable and a logged-in user. Only then is the request forwarded to the
 * pushable. Registration results go both to the caller's callback and to every registered
 * PushRegistrationListener; query results go only to the callback. Listeners live in a
 * copy-on-write set, so they can be added or removed while a notification runs.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseProviderException
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.PushProvider
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.base.util.StringUtility
import com.pridalio.android.gamebase.internal.GamebaseComponent
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.push.PushEventListener
import com.pridalio.android.gamebase.listener.push.PushRegistrationListener
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet

class GamebaseToastPushAdapter(
        activity: Activity,
        pushTypeByConfiguration: String,
        private val initSettings: GamebaseToastPushInitSettings) : GamebaseComponent() {

    /**
     * Set semantics ignore a listener added twice. Iteration works on a snapshot, so changes made
     * during notifyListeners do not disturb a running loop.
     */
    private val listeners = CopyOnWriteArraySet<PushEventListener>()
    private var pushable: GamebaseToastPushable? = null

    /**
     * Recomputed by reflection on every access, with no caching; the init block alone scans it up
     * to three times. A type counts as available only when its push class loads.
     */
    private val pushTypes: List<String>
        get() {
            val allPushTypes = Utility.getStringsInClass(PushProvider.Type::class.java.name, true)
            val availablePushTypes: MutableList<String> = ArrayList()
            for (manifestedPushType in allPushTypes) {
                try {
                    // The class name is the type lowercased for the package segment, followed by
                    // Push and the lowercased type passed through StringUtility.capitalize. A
                    // ClassNotFoundException simply drops that type.
                    val className = "com.pridalio.android.gamebase.push." + manifestedPushType.lowercase(Locale.ROOT) + ".Push" + StringUtility.capitalize(manifestedPushType.lowercase(Locale.ROOT))
                    Class.forName(className)
                    availablePushTypes.add(manifestedPushType)
                } catch (e: ClassNotFoundException) {
                    // do nothing
                }
            }
            return availablePushTypes
        }

    init {
        Logger.d("GamebaseToastPush", "GamebaseToastPush.init($initSettings)")
        var toastPushType: String? = pushTypeByConfiguration
        // When the configured type has no loadable class, the first available type is used
        // instead. If none exists, the type stays null.
        if (!isPushTypeAvailable(pushTypeByConfiguration)) {
            toastPushType = if (pushTypes.isNotEmpty()) pushTypes[0] else null
        }
        try {
            // A null type makes !! throw a NullPointerException. That exception, like any failure
            // from the factory, is logged at verbose level only, and pushable stays null. If
            // initialize itself throws, pushable has already been assigned and remains set.
            pushable = PushProvider.newToastPushable(toastPushType!!)
            pushable?.initialize(activity, initSettings)
        } catch (e: RuntimeException) {
            Logger.v("GamebaseToastPush", "This is not error : " + e.message)
        } catch (e: GamebaseProviderException) {
            Logger.v("GamebaseToastPush", "This is not error : " + e.message)
        } catch (e: Exception) {
            Logger.v("GamebaseToastPush", "This is not error : " + e.message)
        }
    }

    private fun isPushTypeAvailable(pushType: String): Boolean {
        return pushTypes.contains(pushType)
    }

    /**
     * A null user id, or one made only of whitespace such as "  ", counts as not logged in.
     */
    private val hasUserId: Boolean
        get() {
            val userId = Gamebase.getUserID()
            return !userId.isNullOrBlank()
        }

    /**
     * The checks run in a fixed order and only the first failure is returned: not initialized,
     * then no pushable (code 10 with an extra message), then not logged in. A null result means
     * every check passed.
     */
    private fun checkPreconditions(): GamebaseException? {
        if (!Gamebase.isInitialized()) {
            return GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPush", GamebaseError.NOT_INITIALIZED)
        }
        if (null == pushable) {
            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPush",
                    10, "Push adapter is not exist")
        }
        return if (!hasUserId) {
            GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPush", GamebaseError.NOT_LOGGED_IN)
        } else null
    }

    /**
     * 푸시 클라이언트의 등록 프로세스를 시작합니다.
     *
     * @param activity Activity
     * @param callback 푸시 시스템을 구성, 등록하는 단계로써 GamebaseCallback.onCallback(Exception)에서 발생한 에러에 따른 처리가 필요합니다.
     */
    fun registerPush(activity: Activity, pushConfiguration: PushConfiguration, options: GamebaseNotificationOptions?, callback: GamebaseCallback?) {
        Logger.d("GamebaseToastPush", "registerPush($pushConfiguration)")
        val e = checkPreconditions()
        // On a failed precondition the callback, if present, and the registration listeners both
        // receive the error. Nothing is forwarded to the pushable.
        if (!Gamebase.isSuccess(e)) {
            if (null != callback) {
                callback.onCallback(e)
            }
            notifyListeners(initSettings, pushConfiguration, options, e)
            return
        }
        // The completion mirrors the failure path: callback first, then listeners, both with the
        // same exception. The listeners also get the init settings supplied to the constructor.
        pushable?.registerToken(activity, pushConfiguration, options) { gamebaseException ->
            callback?.onCallback(gamebaseException)
            notifyListeners(initSettings, pushConfiguration, options, gamebaseException)
        }
    }

    /**
     * 푸시 클라이언트 등록 정보를 조회합니다. registerPush() 메서드를 사용해서 푸시 클라이언트를 정상적으로 등록했다면 해당 푸시 클라이언트의 등록 정보를 반환합니다.
     *
     * @param callback 푸시 클라이언트의 등록 정보를 조회하여 해당 등록 정보가 실제 서버에 반영이 되었는지 확인합니다.
     */
    fun queryPush(activity: Activity, callback: GamebaseDataCallback<PushConfiguration?>) {
        Logger.d("GamebaseToastPush", "queryPush()")
        val e = checkPreconditions()
        // A failed precondition yields null data plus the error. Query failures never reach the
        // listeners.
        if (!Gamebase.isSuccess(e)) {
            callback.onCallback(null, e)
            return
        }
        pushable?.queryPush(activity) { pushConfiguration, gamebaseException -> callback.onCallback(pushConfiguration, gamebaseException) }
    }

    /**
     * 푸시 클라이언트의 토큰정보를 조회합니다.
     *
     * @param callback PushTokenInfo.token에서 발생한 값을 반환합니다.
     */
    fun queryTokenInfo(activity: Activity, callback: GamebaseDataCallback<GamebasePushTokenInfo?>) {
        Logger.d("GamebaseToastPush", "queryTokenInfo()")
        val e = checkPreconditions()
        if (!Gamebase.isSuccess(e)) {
            callback.onCallback(null, e)
            return
        }
        pushable?.queryTokenInfo(activity) { pushTokenInfo, gamebaseException -> callback.onCallback(pushTokenInfo, gamebaseException) }
    }

    /**
     * 푸시 설정 정보를 반환합니다.
     */
    fun getNotificationOptions(context: Context): GamebaseNotificationOptions? {
        Logger.d("GamebaseToastPush", "getNotificationOptions()")
        val e = checkPreconditions()
        // A failed precondition returns null and the error is discarded, so the caller cannot tell
        // it apart from a pushable that returned null.
        return if (!Gamebase.isSuccess(e)) {
            null
        } else pushable?.getNotificationOptions(context)
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * 푸시 클라이언트 등록에 대한 리스너를 추가합니다.
     *
     * 등록된 리스너는 푸시 클라이언트 등록 처리 과정에서 통보받을 수 있습니다.<br></br>
     * **[PushRegistrationListener]**을 구현한 인스턴스를 등록해주세요.
     *
     * @param listener 푸시 등록 리스너
     * @see com.pridalio.android.gamebase.listener.push.PushRegistrationListener
     */
    fun addListener(listener: PushEventListener) {
        listeners.add(listener)
    }

    /**
     * 등록된 푸시 클라이언트 리스너를 삭제합니다.
     *
     * @param listener 등록된 푸시 클라이언트 리스너
     * @see .addListener
     */
    fun removeListener(listener: PushEventListener) {
        listeners.remove(listener)
    }

    /**
     * 등록된 모든 리스너를 삭제합니다.
     */
    fun clearListeners() {
        listeners.clear()
    }

    private fun notifyListeners(toastPushSettings: GamebaseToastPushInitSettings,
                                pushConfiguration: PushConfiguration?,
                                options: GamebaseNotificationOptions?,
                                exception: GamebaseException?) {
        // Registration listeners are collected first, so the set of recipients is fixed before any
        // listener code runs.
        val registrationListeners = ArrayList<PushRegistrationListener>()
        for (listener in listeners) {
            if (listener is PushRegistrationListener) {
                registrationListeners.add(listener)
            }
        }
        for (listener in registrationListeners) {
            listener.onPushRegistration(toastPushSettings, pushConfiguration, options, exception)
        }
    }
}
