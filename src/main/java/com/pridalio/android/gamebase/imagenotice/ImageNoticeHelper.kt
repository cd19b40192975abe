/*
 * Runs image notice sessions. A showing asks the core's web socket for notices, drops those hidden
 * for today, registers a session, and starts the notice activity behind a dim. The configuration,
 * scheme callback and page activity stay in maps keyed by session index; ending a session clears
 * all of them and answers its close callback. The helpers below build the page extras, keep the
 * per-day hiding in encrypted preferences, and size each page window.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.os.Bundle
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.activity.startActivityForResultWithDimmed
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo.PageInfo
import com.pridalio.android.gamebase.imagenotice.request.ImageNoticeRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows the launching server's image notices one page at a time. It fetches them, leaves out those
 * that the player hid for the day, and opens the first page behind a dim; GamebaseDimmedActivity
 * relaunches ImageNoticeActivity for each next page. Each showing is a session: its configuration,
 * scheme callback and shown page wait here under the session index that the page reads from its
 * intent, and its close callback is answered once, when the session ends.
 */
object ImageNoticeHelper {
    private const val TAG = "ImageNoticeHelper"
    private const val DOMAIN = "com.pridalio.android.gamebase.imagenotice.ImageNoticeHelper"
    private const val REQUEST_CODE = 1
    private const val NEVER_SHOW_TODAY_KEY = "imageNoticeNeverShowToday."

    /**
     * These maps are keyed by session index. The accessors below hand out the AtomicReference
     * wrappers themselves, so other classes read and write these same maps.
     */
    private val configurations = AtomicReference<MutableMap<Long, ImageNoticeConfiguration>>(ConcurrentHashMap())
    private val currentActivities = AtomicReference<MutableMap<Long, Activity>>(ConcurrentHashMap())
    private val customCallbacks = AtomicReference<MutableMap<Long, GamebaseDataCallback<String>>>(ConcurrentHashMap())
    /**
     * Holds an entry for every open session. closeWithError walks its keys, and removing an entry
     * is what answers the close callback.
     */
    private val closeCallbacks = ConcurrentHashMap<Long, GamebaseCallback>()
    /**
     * incrementAndGet makes the first session 1, and each showing gets a new index.
     */
    private val lastSession = AtomicLong()

    @Volatile
    private var webLoaded = false

    @JvmStatic
    fun configurations() = configurations

    @JvmStatic
    fun currentActivities() = currentActivities

    @JvmStatic
    fun customCallbacks() = customCallbacks

    @JvmStatic
    fun showImageNotices(activity: Activity, configuration: ImageNoticeConfiguration?,
                         onCloseCallback: GamebaseCallback?, onSchemeEvent: GamebaseDataCallback<String>?) {
        val config = configuration ?: ImageNoticeConfiguration.newBuilder().build()
        // A core that isn't initialized counts the same as one without a web socket: the close
        // callback gets NOT_INITIALIZED and nothing is requested.
        val webSocket = GamebaseCore.getInstance().takeIf { it.isInitialized }?.webSocket
        if (webSocket == null) {
            onCloseCallback?.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
            return
        }
        webSocket.sendRequest(ImageNoticeRequest()) { _, response, error ->
            val exception = error ?: response?.takeIf { it.hasError() }?.toGamebaseException(DOMAIN, "getImageNotices")
            val info = if (exception == null) JsonUtil.fromJson(response.toString(), ImageNoticeInfo::class.java) else null
            val pages = info?.pageList?.filterNot { isHiddenToday(it.imageNoticeId) }
            // When nothing is left to show, the close callback is answered here: with the
            // exception on failure, or with null when the list is empty or every page is hidden.
            if (info == null || pages.isNullOrEmpty()) {
                onCloseCallback?.onCallback(exception)
                return@sendRequest
            }
            // The session is registered before the activity starts, so the page can find its
            // configuration and callback by the index in its extras.
            val session = lastSession.incrementAndGet()
            configurations.get()[session] = config
            // ConcurrentHashMap accepts no null values, hence the no-op close callback and storing
            // the scheme callback only when one is given. The placeholder also keeps the session
            // visible to closeWithError.
            closeCallbacks[session] = onCloseCallback ?: GamebaseCallback {}
            onSchemeEvent?.let { customCallbacks.get()[session] = it }
            activity.startActivityForResultWithDimmed(ImageNoticeActivity::class.java, config.backgroundColor,
                createResultBundle(session, info.footerHeight, pages), REQUEST_CODE)
        }
    }

    /** Closes the pages that are shown; each session's close callback is answered without error. */
    @JvmStatic
    fun closeImageNotices(activity: Activity) {
        activity.runOnUiThread { releaseSession() }
    }

    @JvmStatic
    fun releaseSession() {
        closeWithError(null)
    }

    /** Closes every open session's page and answers its close callback with the error. */
    @JvmStatic
    fun closeWithError(error: GamebaseException?) {
        // The key view of a ConcurrentHashMap allows removals during the walk, so endSession can
        // remove each entry as the loop goes.
        for (session in closeCallbacks.keys) {
            currentActivities.get()[session]?.finish()
            endSession(session, error)
        }
    }

    /** The session's last page was dismissed. */
    @JvmStatic
    fun finishSession(sessionIndex: Long) {
        endSession(sessionIndex, null)
    }

    private fun endSession(session: Long, error: GamebaseException?) {
        configurations.get().remove(session)
        customCallbacks.get().remove(session)
        currentActivities.get().remove(session)
        // remove hands the callback only to the first caller, so a session that ends twice, for
        // example by finishSession and then closeWithError, answers its callback once.
        closeCallbacks.remove(session)?.onCallback(error)
    }

    /** Hides the notice until the day ends. */
    @JvmStatic
    fun neverShowToday(imageNoticeId: Long) {
        // The key carries the notice id; for example, id 42 gives "imageNoticeNeverShowToday.42".
        // PreferencesUtil must already be initialized, or this throws IllegalStateException.
        PreferencesUtil.putEncryptedString(NEVER_SHOW_TODAY_KEY + imageNoticeId, today())
    }

    /**
     * A notice stays hidden only while the stored date equals today's, so it shows again on the
     * next local day. The id -1 is never hidden.
     */
    private fun isHiddenToday(imageNoticeId: Long) =
        imageNoticeId != -1L && PreferencesUtil.getEncryptedString(NEVER_SHOW_TODAY_KEY + imageNoticeId, null) == today()

    /**
     * Locale.US keeps the digits ASCII, and the date follows the device's default time zone.
     */
    private fun today() = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /**
     * The extras that show the first of the pages in the session; the rest travel with it, so that
     * the page shown can hand them on.
     */
    @JvmStatic
    fun createResultBundle(sessionIndex: Long, footerHeight: Int, pages: List<PageInfo>): Bundle = Bundle().apply {
        putLong("sessionIndex", sessionIndex)
        putInt("imageFooterHeight", footerHeight)
        // pages must not be empty, since first() throws on an empty list; showImageNotices calls
        // this only with at least one page. With three pages, the first becomes the current page
        // and the rest are stored as a JSON array of two.
        putString("imageNoticeCurrentPageInfo", JsonUtil.toJson(pages.first()))
        putString("imageNoticeRestPageInfo", JsonUtil.toJson(pages.drop(1)))
    }

    /**
     * A null text gives an empty list, and so does "[]"; otherwise the JSON array becomes the
     * pages in their order.
     */
    @JvmStatic
    fun parseRestPages(restPageInfo: String?): List<PageInfo> =
        restPageInfo?.let { JsonUtil.fromJson(it, Array<PageInfo>::class.java)?.toList() } ?: emptyList()

    /**
     * Sizes the page's window to its image, kept in proportion and fitted into 90% of the screen,
     * with the footer (dp) below it.
     */
    @JvmStatic
    fun setupImageWindow(activity: Activity, width: Int, height: Int, footerHeight: Int) {
        // A zero or negative size leaves the window as it is.
        if (width <= 0 || height <= 0) {
            return
        }
        val metrics = activity.resources.displayMetrics
        val footer = footerHeight * metrics.density
        // The image scales by the tighter of the two limits, with the footer subtracted from the
        // height first. For example, a 1080x1920 screen at density 3 with a 40 dp footer (120 px)
        // gives an 800x600 image min(972/800, 1608/600) = 1.215, so the window is 972 by 849 px.
        val scale = min(metrics.widthPixels * 0.9f / width, (metrics.heightPixels * 0.9f - footer) / height)
        Logger.v(TAG, "image ${width}x$height shown at scale $scale")
        activity.window.setLayout((width * scale).roundToInt(), (height * scale + footer).roundToInt())
    }

    /** Whether a loaded page is to be switched to a software layer (set with setWebLoaded). */
    @JvmStatic
    fun shouldUseSoftwareLayer() = webLoaded

    @JvmStatic
    fun setWebLoaded(loaded: Boolean) {
        // The field is volatile, so a value set on one thread is seen by the next read on any
        // other.
        webLoaded = loaded
    }
}
