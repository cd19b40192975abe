/*
 * Base for purchase API requests. Each one targets "iap-backend" with the given API ID, the
 * version and app ID from system info, and the current access token, then adds storeCode.
 */
package com.pridalio.android.gamebase.purchase.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.InternalReportHelper
import com.pridalio.android.gamebase.request.BaseRequest

open class PurchaseRequest(apiId: String) : BaseRequest(
    "iap-backend",
    apiId,
    GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
    GamebaseSystemInfo.getInstance().appId.toString(),
    Gamebase.getAccessToken(),
    5
) {
    init {
        if (GamebaseSystemInfo.getInstance().storeCode != null) {
            putParameter("storeCode", GamebaseSystemInfo.getInstance().storeCode!!)
        } else {
            // When the store code is null, the request is sent without a storeCode parameter.
            InternalReportHelper.sendInternalReport("PurchaseRequest.init", "storeCode is null", null)
        }
    }
}
