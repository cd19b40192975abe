/*
 * Stand-in for an injected third-party menu that the game's activity calls at its start.
 * It is no part of the game or the SDK and does nothing.
 */
package com.platinmods.pmtteam;

import android.app.Activity;

public class MainActivity {

    public static void Platinmods(Activity activity) {
    }
}
