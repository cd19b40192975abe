package com.pridalio.android.gamebase.purchase.listener

/** What GamebaseToastIap tells of purchases: the kinds below. */
interface PurchaseListener
