package com.pridalio.android.gamebase.base.push

import android.content.Context
import android.support.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseException

@Keep
interface GamebaseToastPushableAdapterBase {
    /**
     * Returns null when the module's setup is complete.
     */
    fun validate(context: Context): GamebaseException?
}
