/*
 * Issues a short-term ticket over the web socket and returns it as a Pair: either the ticket with
 * a null error, or null with the error. It uses suspendCoroutine, not the cancellable form, so a
 * caller stays suspended until the socket answers even if its coroutine is cancelled. A missing
 * response and an answer without a ticket become code 8999 errors that are also logged and sent as
 * internal reports. A missing socket gives 8999 with neither.
 */
package com.pridalio.android.gamebase.auth.ticket

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.InternalReportHelper
import com.pridalio.android.gamebase.auth.request.IssueShortTermTicketRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Suspendable version of issueShortTermTicket().
 */
internal suspend fun suspendIssueShortTermTicket(ws : GamebaseWebSocket?, userId: String, purpose: String, expiresIn: Int) : Pair<String?, GamebaseException?> = suspendCoroutine { cont ->
    val tag = "ShortTermTicket"
    // Built before the null check, so the access token and ids are read even when ws is null.
    val req = IssueShortTermTicketRequest(userId, purpose, expiresIn)

    // Every branch resumes cont once. A second resume would throw IllegalStateException.
    if (ws != null) {
        // The socket's callback supplies the response and the exception; its first argument is not
        // used.
        ws.sendRequest(req) { _, response, exception ->
            Logger.v(tag, "issueShortTermTicket($userId) : $response")

            // Only a success by Gamebase.isSuccess is looked at further; otherwise the response is
            // ignored.
            if (Gamebase.isSuccess(exception)) {
                // A success with no response is still an error. It is reported internally with
                // code 8999.
                if (response == null) {
                    val msg = "GamebaseException is null but response is null, too!"
                    Logger.w(tag, msg)
                    val err = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                        8999,
                        msg
                    )
                    InternalReportHelper.sendInternalReport("suspendIssueShortTermTicket", msg, err)
                    // The caller gets the same error that was just reported.
                    cont.resume(Pair(null, err))
                    // The early return keeps the success resume below from running after this
                    // error.
                    return@sendRequest
                }

                // The response's own success flag decides between parsing a ticket and building
                // the server-side error below.
                if (response.isSuccess()) {
                    // A parse failure and a parsed result without a ticket are handled alike.
                    val info = ShortTermTicketInfo.from(response.toString())

                    // For example, a successful answer whose body parses but holds no ticket ends
                    // here, with the response text in the message.
                    if (info?.ticket == null) {
                        val msg = "Failed to convert response to ShortTermTicketInfo VO.\n" +
                                "response : $response"
                        Logger.w(tag, msg)
                        val err = GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                            8999,
                            msg
                        )
                        InternalReportHelper.sendInternalReport("suspendIssueShortTermTicket", msg, err)
                        cont.resume(Pair(null, err))
                        return@sendRequest
                    }

                    // This is the only path that returns a ticket, and it comes with a null error.
                    cont.resume(Pair(info.ticket, null))
                } else {
                    // A server-side failure becomes a GamebaseException tagged with the request's
                    // apiId. It is not sent as an internal report.
                    val err = response.toGamebaseException("com.pridalio.android.gamebase.auth.ticket.ShortTermTicket", req.getApiId())
                    cont.resume(Pair(null, err))
                }
            } else {
                Logger.w(tag, "webSocket.request() failed : $exception")
                // Transport errors are passed through unchanged.
                cont.resume(Pair(null, exception))
            }
        }
    } else {
        // A null ws resolves at once with code 8999, without sending any request.
        cont.resume(Pair(null, GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
            8999,
            "'webSocket' is null"
        )))
    }
}
