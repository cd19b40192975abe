package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo

/**
 * Request to issue a short-term ticket.
 *
 * @param expiresIn Validity period of the short-term ticket, clamped to the range 1..300.
 */
class IssueShortTermTicketRequest(userId : String, purpose: String, expiresIn: Int) :
    GatewayRequest(
        "issueShortTermTicket",
        Gamebase.getAccessToken(),
        GamebaseSystemInfo.getInstance().getServerApiVersion().toString(),
        GamebaseSystemInfo.getInstance().getAppId().toString()) {

    init {
        putParameter("userId", userId)
        putParameter("purpose", purpose)
        // Clamps to 1..300: 0 becomes 1, 120 stays 120, 1000 becomes 300.
        val clippedExpiresIn: Int =
            if (expiresIn < 1) {
                1
            } else if (expiresIn <= 300) {
                expiresIn
            } else {
                300
            }
        putParameter("expiresIn", clippedExpiresIn)
    }
}
