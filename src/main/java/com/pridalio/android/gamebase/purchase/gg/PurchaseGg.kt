package com.pridalio.android.gamebase.purchase.gg

import android.support.annotation.Keep

/** Marks the Google Play store (GG) module as included; the purchase adapter looks it up by name. */
@Keep
class PurchaseGg
