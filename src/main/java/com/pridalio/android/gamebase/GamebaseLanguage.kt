package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.DeviceLocaleUtil
import com.pridalio.android.gamebase.base.language.LocalizedStrings
import com.pridalio.android.gamebase.base.language.ReadableLocalizedStrings
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.internal.GamebaseComponent
import com.pridalio.android.gamebase.language.GamebaseLocalizedStringContainer
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringsResult
import com.pridalio.android.gamebase.language.StringLoader
import com.pridalio.android.gamebase.language.StringLoaderFactory
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlin.properties.Delegates

/**
 * 게임베이스 언어 모듈
 *
 * 게임베이스 언어 모듈은 다국어 지원 기능을 제공합니다.
 * 지정한 디스플레이 언어 기준으로 스트링 값을 제공합니다.
 *
 * displayLanguageCode 프로퍼티를 설정하여 언어를 변경할 수 있습니다.
 */
class GamebaseLanguage : GamebaseComponent() {
    companion object {
        const val DEFAULT_DISPLAY_LANGUAGE_CODE = "en"
        const val DEFAULT_GAMEBASE_STRING = "-"
        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"
        private const val TAG = "GamebaseLanguage"
    }

    /**
     * 지정한 languageCode를 지원하지 않는다면
     *
     * launchingInfo로부터 제공받은 deviceLanguageCode로 displayLanguage를 변경합니다.
     * 만약 제공받은 데이터 또한 displayLanguageCode로 설정할 수 없다면 en(영문)으로 설정합니다.
     */
    var displayLanguageCode: String = DEFAULT_DISPLAY_LANGUAGE_CODE
        set(value) {
            if (gamebaseLocalizedStringContainer.containsLanguage(value)) {
                field = value
            } else {
                Logger.w(TAG, "Gamebase doesn't have languageCode($value)")
                field = when {
                    gamebaseLocalizedStringContainer.containsLanguage(deviceLanguageCodeFromLaunching) -> {
                        Logger.w(TAG, "Set it to deviceLanguageCode($deviceLanguageCodeFromLaunching) by default.")
                        deviceLanguageCodeFromLaunching
                    }
                    else -> {
                        Logger.w(TAG, "Set it to en by default.")
                        DEFAULT_DISPLAY_LANGUAGE_CODE
                    }
                }
            }
        }

    /**
     * `gamebaseStringSourceInfoPair` 프로퍼티는 베이스 리소스 정보를 설정합니다.
     *
     * `first` 값에는 리소스의 source type을, `second` 값에는 리소스의 데이터를 지정합니다.
     *
     * 초기값은 FILE 타입과 기본 리소스 파일 이름입니다.
     *
     * 값이 변경되면 주어진 정보로 리소스 로더를 새로 생성합니다.
     * */

    var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
            Pair(
                    GamebaseStringSourceType.FILE,
                    DEFAULT_LOCALIZED_JSON_FILE_NAME)
    ) { _, _, newValue ->
        gamebaseStringLoader = StringLoaderFactory.createLoaderFromPair(newValue)
    }

    private val gamebaseLocalizedStringContainer =
            GamebaseLocalizedStringContainer()

    /**
     * This must stay declared above the next property, whose initializer reads this lazy value; if
     * the two were swapped, the delegate would not exist yet.
     */
    val deviceLanguageCodeFromLocaleUtil: String by lazy { DeviceLocaleUtil.getDeviceLanguageCode() }
    var deviceLanguageCodeFromLaunching: String = deviceLanguageCodeFromLocaleUtil
    /**
     * This is assigned in initialize or when the source pair changes; loadResource relies on
     * initialize having assigned it first.
     */
    private lateinit var gamebaseStringLoader: StringLoader

    private var applicationContext: Context? = null

    private val loadCount = AtomicInteger()

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        Logger.v(TAG, "DeviceLanguageCode is updated to ${launchingInfo.deviceLanguageCodeFromLaunching} by launchingInfo.")
        deviceLanguageCodeFromLaunching = when {
            // A null or blank launching code falls back to the locale value read at construction.
            launchingInfo.deviceLanguageCodeFromLaunching.isNullOrBlank() -> {
                Logger.v(TAG, "Device language code from launching is " +
                        "invalid(empty).DeviceLanguageCode is updated to " +
                        "$deviceLanguageCodeFromLocaleUtil.")
                deviceLanguageCodeFromLocaleUtil
            }
            else -> {
                Logger.v(TAG, "DeviceLanguageCode is updated to " +
                        "${launchingInfo.deviceLanguageCodeFromLaunching} by launchingInfo.")
                launchingInfo.deviceLanguageCodeFromLaunching
            }
        }
    }

    /**
     * 언어모듈의 내부 데이터에 접근할 수 있는 방법을 제공합니다.
     */
    val localizedStringContainer: ReadableLocalizedStrings
        get() = gamebaseLocalizedStringContainer

    /**
     * 모듈 내부에 있는 리소스 데이터 중 언어별 리소스 데이터들을 반환합니다.
     *
     * @param[languageCode] 언어 코드
     * @return 리소스 데이터
     */
    fun getLocalizedStrings(languageCode: String = displayLanguageCode): LocalizedStrings {
        return gamebaseLocalizedStringContainer.getLocalizedStrings(languageCode)
    }

    /**
     * 지정된 스트링 키에 대응되는 디스플레이 언어 스트링을 반환합니다.
     *
     * @param[localizedStringKey] 스트링 키
     * @return 언어별 스트링 값
     */
    fun getLocalizedStringValue(localizedStringKey: String): String {
        val localizedValues: Map<String, String> = gamebaseLocalizedStringContainer.getLocalizedStringsForKey(localizedStringKey)
        // Codes are lowercased with Locale.ROOT so the lookup does not depend on the device
        // locale. Fallback is the display code, then the launching code, then en, then a dash.
        return when (val displayLanguageValue = localizedValues[displayLanguageCode.toLowerCase(Locale.ROOT)]) {
            null -> when (val deviceLanguageValueFromLaunching = localizedValues[deviceLanguageCodeFromLaunching.toLowerCase(Locale.ROOT)]) {
                null -> localizedValues[DEFAULT_DISPLAY_LANGUAGE_CODE] ?: DEFAULT_GAMEBASE_STRING
                else -> deviceLanguageValueFromLaunching
            }
            else -> displayLanguageValue
        }
    }

    /**
     * 게임베이스 언어 모듈을 초기화합니다.
     *
     * 베이스 리소스 로딩을 시작하고, 로딩이 끝나면 지정된 디스플레이 언어를 설정합니다.
     *
     * 지원되지 않는 언어 코드가 지정되었다면 deviceLanguageCode 또는 영문을 기본 언어로 지정합니다.
     * @param[displayLanguageCode] 언어 코드(ex, ko)
     * @param[context] Fetching 동작을 위한 컨텍스트
     */
    fun initialize(context: Context, displayLanguageCode: String = DEFAULT_DISPLAY_LANGUAGE_CODE) {
        applicationContext = context

        // The loader is rebuilt from the current pair on every initialize, so a pair set before
        // this call is used.
        gamebaseStringLoader = StringLoaderFactory.createLoaderFromPair(gamebaseStringSourceInfoPair)
        // The code is applied only after loading, because the setter checks it against the loaded
        // languages.
        loadResource(context) {
            this.displayLanguageCode = displayLanguageCode
        }
    }

    /**
     * 영문을 디스플레이 언어로 하여 게임베이스 언어 모듈을 초기화합니다.
     *
     * @param[context] 애플리케이션 컨텍스트
     */
    fun initialize(context: Context) {
        initialize(context, DEFAULT_DISPLAY_LANGUAGE_CODE)
    }

    fun clearPreviousData() {
        gamebaseLocalizedStringContainer.clear()
    }

    private fun loadResource(context: Context, callback: () -> Unit) {
        // Loading runs on a new thread. The callback runs on that thread after both success and
        // failure. A successful load replaces the strings of an earlier initialize (cleared first so
        // the two do not mix); a failed one leaves them. A load that a later initialize has started
        // after it is dropped with its callback, so only the latest call's strings and code stay.
        val load = loadCount.incrementAndGet()
        thread {
            val result: LocalizedStringsResult = gamebaseStringLoader
                    .loadLocalizedStringsWithTimeout(
                            context,
                            gamebaseStringSourceInfoPair.second
                    )
            synchronized(loadCount) {
                if (load != loadCount.get()) return@thread
                if (result.isSuccess) {
                    Logger.d(TAG, "Loading GamebaseStrings via ${gamebaseStringSourceInfoPair.first} Success.")
                    clearPreviousData()
                    gamebaseLocalizedStringContainer.mergeFrom(result.container)
                } else {
                    Logger.w(TAG,
                        """
                    Loading GamebaseStrings via ${gamebaseStringSourceInfoPair.first}
                    Failed: ${result.error}
                    """
                    )
                }
                callback()
            }
        }
    }
}
