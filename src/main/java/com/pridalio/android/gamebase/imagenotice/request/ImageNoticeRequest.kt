/*
 * Builds the "getImageNotices" protocol request by passing the server API version and app id to
 * ProtocolRequest, then adding app, store, language and country values as parameters, all read
 * from the GamebaseSystemInfo singleton at construction.
 */
package com.pridalio.android.gamebase.imagenotice.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.protocol.ProtocolRequest

internal class ImageNoticeRequest : ProtocolRequest("launching", "getImageNotices", GamebaseSystemInfo.getInstance().serverApiVersion.toString(), GamebaseSystemInfo.getInstance().appId.toString()) {
    init {
        putParameter("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        putParameter("clientVersion", GamebaseSystemInfo.getInstance().appVersion.toString())
        putParameter("storeCode", GamebaseSystemInfo.getInstance().storeCode!!)
        putParameter("displayLanguage", GamebaseSystemInfo.getInstance().displayLanguageCode)
        putParameter("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode!!)
        putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
        putParameter("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
    }
}
