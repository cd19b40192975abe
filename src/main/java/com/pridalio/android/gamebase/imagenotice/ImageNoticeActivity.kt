/*
 * Shows one image-notice page in a WebView for a session whose index arrives in the launch intent;
 * the session's configuration, current activity and custom callback live in ImageNoticeHelper maps
 * keyed by that index. onCreate reads the extras and calls showPage, which sizes the window, loads
 * the page URL and starts a timeout job that onPageStarted cancels. Navigations from the page are
 * caught in shouldOverrideUrlLoading and turned into dismiss, never-show-today or click actions.
 * dismiss either hands the remaining pages back to the caller in a result bundle or ends the
 * session.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebViewActivity
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.CoroutineHelper
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo.PageInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class ImageNoticeActivity : GamebaseWebViewActivity() {
    /**
     * Stays -1 when the intent has no sessionIndex; it is the key for every ImageNoticeHelper map
     * lookup in this class.
     */
    private var sessionIndex: Long = -1
    private var configuration: ImageNoticeConfiguration? = null
    private var footerHeight = 0
    private var pageInfo: PageInfo? = null
    /**
     * JSON for the pages after this one, kept unparsed until dismiss decides whether the flow
     * continues.
     */
    private var restPageInfo: String? = null
    /**
     * When true, a "custom" click releases the session right after the callback runs.
     */
    private var autoClose = false

    /**
     * Timeout coroutine from the latest showPage; cancelled by onPageStarted, dismiss, onDestroy
     * and any later showPage.
     */
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_notice)

        sessionIndex = intent.getLongExtra("sessionIndex", -1)
        footerHeight = intent.getIntExtra("imageFooterHeight", 0)
        configuration = ImageNoticeHelper.configurations().get()[sessionIndex]
        // A session already closed (before this page started, or with the process) shows no page.
        if (configuration == null) {
            finish()
            return
        }
        // Registered under the same index as the configuration.
        ImageNoticeHelper.currentActivities().get()[sessionIndex] = this
        restPageInfo = intent.getStringExtra("imageNoticeRestPageInfo")
        autoClose = intent.getBooleanExtra("autoCloseByCustomScheme", false)

        // 부모 액티비티의 SoftNavigationBar 옵션 복사
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // 부모 액티비티의 SoftNavigationBar 옵션을 받아와서 자신에게 적용합니다.
                val systemUiVisibility = intent.getIntExtra("parentActivitySystemUiVisibility", -1)
                // -1 means the parent passed no flags. Otherwise the parent's flags are combined
                // with this window's current flags.
                if (systemUiVisibility != -1) {
                    val decorView = window.decorView
                    decorView.systemUiVisibility = decorView.systemUiVisibility or systemUiVisibility
                }
            } catch (ignored: Exception) {
            }
        }

        // A page loads only when this extra is present; without it the layout stays empty and no
        // timeout starts.
        intent.getStringExtra("imageNoticeCurrentPageInfo")?.let {
            showPage(it, footerHeight)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Re-inflating replaces the WebView, so showPage runs again with the original intent's
        // page to resize the window and reload into the new view.
        setContentView(R.layout.activity_image_notice)

        intent.getStringExtra("imageNoticeCurrentPageInfo")?.let {
            showPage(it, footerHeight)
        }
    }

    private fun showPage(currentPageInfo: String?, footerHeight: Int) {
        pageInfo = JsonUtil.fromJson(currentPageInfo, PageInfo::class.java)

        // A null pageInfo ends showPage here, with no window setup, load or timeout guard.
        pageInfo?.let { pageInfo ->
            ImageNoticeHelper.setupImageWindow(this, pageInfo.imageInfo.width, pageInfo.imageInfo.height, footerHeight)

            val webView = findViewById<WebView>(R.id.view_image_notice_webview)

            if (webView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // This is a static, app-wide WebView switch and follows the SDK's debug mode.
                    WebView.setWebContentsDebuggingEnabled(Gamebase.isDebugMode())
                }
                disableAccessibility(webView)
                webView.setBackgroundColor(Color.TRANSPARENT)

                val webSettings = webView.settings
                // With the wide viewport off, the page is laid out at the WebView's own width, not
                // a viewport meta width.
                webSettings.useWideViewPort = false

                // Below API 16 only: scrollbars are hidden, and the software layer is set now
                // unless shouldUseSoftwareLayer is true, in which case onPageFinished sets it
                // after loading.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    webView.isScrollbarFadingEnabled = false
                    webView.isVerticalScrollBarEnabled = false
                    webView.isHorizontalScrollBarEnabled = false

                    if (!ImageNoticeHelper.shouldUseSoftwareLayer()) {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    }
                }

                Logger.v("ImgageNoticeHelper", "ImageNoticeActivity.loadUrl(" + pageInfo.path + ")")
                webView.loadUrl(pageInfo.path)

                // Timeout guard. withTimeout(t) around delay(2t) always times out after t unless
                // the job is cancelled first. With timeoutMs = 5000, the notices close with error
                // 6901 at 5 s unless onPageStarted cancels the job before then. The guard of an
                // earlier showPage (before a rotation) is cancelled first.
                job?.cancel()
                job = CoroutineHelper.launch {
                    try {
                        withTimeout(configuration!!.timeoutMs) {
                            delay(configuration!!.timeoutMs * 2)
                        }
                    } catch (ex: TimeoutCancellationException) {
                        val error =
                            GamebaseError.newError("com.pridalio.android.gamebase.launching.ImgageNoticeHelper", 6901, ex)
                        closeImageNoticesWithMainDispatcher(error)
                    }
                }
            }
        }
    }

    /**
     * The timeout fires on whatever dispatcher CoroutineHelper.launch uses, so closing the notices
     * is moved to the main thread.
     */
    private suspend fun closeImageNoticesWithMainDispatcher(error: GamebaseException) {
        withContext(Dispatchers.Main) {
            ImageNoticeHelper.closeWithError(error)
        }
    }

    override fun onDestroy() {
        // Cancelled before super so the timeout cannot close the notices after this activity is
        // gone.
        cancelJob()
        super.onDestroy()
    }

    private fun cancelJob() {
        job?.cancel()
        job = null
    }

    /**
     * Always reports RESULT_OK. With two rest pages, the result carries a bundle of those pages
     * plus keepActivityAlive=true; with none, the session is finished and the result intent has no
     * extras.
     */
    private fun dismiss() {
        // Stopped first so a late timeout cannot raise error 6901 after the user has already
        // closed the page.
        cancelJob()

        val intent = Intent()
        val pages: List<PageInfo> = ImageNoticeHelper.parseRestPages(restPageInfo)
        if (!pages.isEmpty()) {
            // 남은 페이지가 있을 때
            val bundle = ImageNoticeHelper.createResultBundle(sessionIndex, footerHeight, pages)
            bundle.putBoolean("keepActivityAlive", true)
            intent.putExtras(bundle)
        } else {
            // 남은 페이지가 없을 때
            ImageNoticeHelper.finishSession(sessionIndex)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Logger.d("ImgageNoticeHelper", "shouldOverrideUrlLoading($url)")

        val uri = UrlParser(url)
        if (uri == UrlParser("gamebase://dismiss")) {
            dismiss()
            return true
        } else if (uri == UrlParser("gamebase://imagenotice?action=nevershowtoday")) {
            pageInfo?.let { pageInfo ->
                if (pageInfo.imageNoticeId != -1L) {
                    ImageNoticeHelper.neverShowToday(pageInfo.imageNoticeId)
                }
            }
            dismiss()
            return true
        } else if (uri == UrlParser("gamebase://imagenotice?action=click")) {
            pageInfo?.let { pageInfo ->
                if (pageInfo.clickScheme.isNullOrEmpty()) {
                    // Do nothing
                    return@let
                }

                when (pageInfo.clickType) {
                    "openUrl" -> {
                        val linkUrl = pageInfo.clickScheme
                        val browserUrl = UrlParser(linkUrl)
                        // Only http and https links open in the SDK web view; any other scheme is
                        // parsed as an intent URI.
                        if (browserUrl.scheme.equals("https", ignoreCase = true) ||
                            browserUrl.scheme.equals("http", ignoreCase = true)
                        ) {
                            Gamebase.WebView.showWebView(this, linkUrl)
                        } else {
                            try {
                                // Adding BROWSABLE and clearing component and selector means the
                                // intent can only reach activities that accept browsable links,
                                // not a component named in the URI.
                                val intent = Intent.parseUri(linkUrl, Intent.URI_INTENT_SCHEME)
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                intent.component = null
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    intent.selector = null
                                }
                                startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.w("ImgageNoticeHelper", "Can't start activity : " + linkUrl + "\n" + e.message)
                            }
                        }
                    }
                    "custom" -> {
                        // The callback gets the raw click scheme; the page stays open unless
                        // autoClose is set.
                        val callback = ImageNoticeHelper.customCallbacks().get()[sessionIndex]
                        if (callback != null) {
                            callback.onCallback(pageInfo.clickScheme, null)
                        }

                        if (autoClose) {
                            ImageNoticeHelper.releaseSession()
                        }
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
            return true
        }

        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onWebViewReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        Logger.w("ImgageNoticeHelper", "onWebViewReceivedError" + "\nURL : " + failingUrl + "\nErrorCode : " + errorCode + "\nDescription : " + description)
    }

    override fun onWebViewReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null) {
            // Needs API 21 for request.url. Only an HTTP error on the main page path dismisses;
            // errors on subresources are just ignored.
            if (request.url.toString() == pageInfo?.path) {
                Logger.w("ImgageNoticeHelper", "onWebViewReceivedHttpError" + "\nURL : " + request.url + "\nStatusCode : " + errorResponse?.statusCode)
                dismiss()
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The guard therefore covers only the time until loading begins, not until the page
        // finishes.
        job?.cancel()
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // The software layer is applied one second after the page finishes, on the main thread.
        if (ImageNoticeHelper.shouldUseSoftwareLayer()) {
            CoroutineHelper.launchOn(Dispatchers.Main) {
                delay(1000)
                findViewById<WebView>(R.id.view_image_notice_webview)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            ImageNoticeHelper.setWebLoaded(false)
        }
    }

    override fun onBackPressed() {
        // Back acts exactly like dismiss, so remaining pages still follow; super is not called.
        dismiss()
    }
}
