/*
 * Subclasses receive each LaunchingInfo through one abstract call, and the base class itself keeps
 * no state.
 */
package com.pridalio.android.gamebase.internal

import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/** A part of the SDK that the core hands each new launching. */
abstract class GamebaseComponent {
    abstract fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo)
}
