/*
 * Presence request fixed to the setUserMeta apiId, extended by the metadata requests.
 */
package com.pridalio.android.gamebase.analytics.request

@Suppress("PrivatePropertyName", "TooManyFunctions")
internal open class SetUserMetaRequest(baseInfo : AnalyticsRequestBaseInfo) : PresenceRequest("setUserMeta", baseInfo)
