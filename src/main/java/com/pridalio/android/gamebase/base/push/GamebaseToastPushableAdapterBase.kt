package com.pridalio.android.gamebase.base.push

import android.content.Context
import android.support.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseException

@Keep
interface GamebaseToastPushableAdapterBase {
    /**
     * Always returns an exception object; the return type rules out null.
     */
    fun validate(context: Context): GamebaseException
}
