package com.pridalio.android.gamebase.imagenotice.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.protocol.ProtocolRequest

/**
 * Targets the "getImageNotices" API of the "launching" service, versioned by the server API
 * version and keyed by the app id.
 */
internal class ImageNoticeRequest : ProtocolRequest("launching", "getImageNotices", GamebaseSystemInfo.getInstance().serverApiVersion.toString(), GamebaseSystemInfo.getInstance().appId.toString()) {
    init {
        addParameter("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        addParameter("clientVersion", GamebaseSystemInfo.getInstance().appVersion.toString())
        // Throws NullPointerException during construction if storeCode is null, so it must be set
        // before this request is built.
        addParameter("storeCode", GamebaseSystemInfo.getInstance().storeCode!!)
        addParameter("displayLanguage", GamebaseSystemInfo.getInstance().displayLanguageCode)
        // Same rule applies here: deviceLanguageCode must already be set.
        addParameter("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode!!)
        addParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
        addParameter("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
    }


    companion object {
    }
}
