package com.pridalio.android.gamebase.listener.push

/**
 * A listener that the push component tells about its events.
 */
interface PushEventListener
