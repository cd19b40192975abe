/*
 * Immutable bundle of activity, app key, store ID map, store code and zone type passed to a
 * purchase module's init.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseToastIapConfiguration(
        val activity : Activity,

        val appKey : String,
        val storeIdMap : Map<String, String>,

        val storeCode : String,
        val zoneType : String
) : ValueObject()
