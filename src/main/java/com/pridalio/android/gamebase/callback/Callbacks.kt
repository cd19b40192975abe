/*
 * Delivers results to the game's callbacks. Every helper here ends in one of the two
 * invokeCallback functions, which skip a null callback and otherwise call onCallback directly on
 * the calling thread. JvmName exposes these functions to Java as static methods of Callbacks.
 */
@file:JvmName("Callbacks")

package com.pridalio.android.gamebase.callback

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * The one delivery of a result to the game's callback: a null callback is skipped. The other
 * names below forward to it.
 */
fun <T> invokeCallback(callback: GamebaseDataCallback<T>?, data: T?, exception: GamebaseException?) {
    callback?.onCallback(data, exception)
}

fun invokeCallback(callback: GamebaseCallback?, exception: GamebaseException?) {
    callback?.onCallback(exception)
}

/**
 * On the JVM the receiver becomes the first parameter, which would give this extension the same
 * signature as the top-level invokeCallback; the distinct JVM name avoids that clash.
 */
@JvmName("invokeOn")
fun <T> GamebaseDataCallback<T>.invokeCallback(data: T?, exception: GamebaseException?) =
    invokeCallback(this, data, exception)

fun <T> notifyCallback(callback: GamebaseDataCallback<T>?, data: T?, exception: GamebaseException?) =
    invokeCallback(callback, data, exception)

object DataCallbackNotifier {
    fun <T> notifyResult(callback: GamebaseDataCallback<T>?, data: T?, exception: GamebaseException?) =
        invokeCallback(callback, data, exception)
}

object ResultCallbacks {
    /**
     * deliver requires a non-null callback, yet it still goes through the same path as the others.
     */
    fun <T> deliver(callback: GamebaseDataCallback<T>, data: T?, error: GamebaseException?) =
        invokeCallback(callback, data, error)
}
