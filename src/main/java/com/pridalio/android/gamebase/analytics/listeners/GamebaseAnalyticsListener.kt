package com.pridalio.android.gamebase.analytics.listeners

/** What AnalyticsManager tells its listeners of: the kinds below. */
interface GamebaseAnalyticsListener
