/*
 * Handles a URI that a web view passes in as a custom scheme by opening the percent-decoded value
 * of its "link" query parameter in a browser. It returns true only when that works and false
 * otherwise. The handler is Parcelable but holds no state, so the parcel carries nothing and
 * CREATOR builds a fresh instance.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.web.CustomSchemeListener
import java.net.URI
import java.net.URISyntaxException
import java.net.URLDecoder

class CustomSchemeHandler : CustomSchemeListener {

    override fun shouldHandleCustomScheme(
        activity: Activity?,
        view: WebView?,
        scheme: String?
    ): Boolean {
        // Decodes the percent-encoded value of the "link" query parameter
        val decode: String.() -> String = {
            URLDecoder.decode(this, "utf-8")
        }

        if (activity == null || view == null)
            return false

        if (scheme.isNullOrEmpty()) {
            return false
        }

        // A malformed URI, or one with no query string, is not handled.
        val rawQuery = try {
            URI(scheme).rawQuery
        } catch (e: URISyntaxException) {
            null
        } ?: return false

        // Pieces without "=" are dropped, and limit 2 keeps any later "=" in the value, so
        // "link=a%3Fx%3D1&flag" gives only ("link", "a%3Fx%3D1").
        val pairs = rawQuery.split("&").filter { it.contains("=") }.map {
            val (key, value) = it.split("=", limit = 2)
            key to value
        }

        // If the key repeats, the first value wins; with no link the result is false.
        val encodedLinkUrl = pairs.firstOrNull {
            it.first == "link"
        }?.second ?: return false

        Gamebase.WebView.openWebBrowser(activity, encodedLinkUrl.decode())

        return true
    }

    override fun describeContents(): Int = 0
    /**
     * There is nothing to write because the class has no fields.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<CustomSchemeHandler> {
        internal const val SCHEME = "gamebase"
        internal const val OPEN_BROWSER_COMMAND = "openbrowser"

        override fun createFromParcel(parcel: Parcel): CustomSchemeHandler {
            return CustomSchemeHandler()
        }

        override fun newArray(size: Int): Array<CustomSchemeHandler?> {
            return arrayOfNulls(size)
        }
    }

}
