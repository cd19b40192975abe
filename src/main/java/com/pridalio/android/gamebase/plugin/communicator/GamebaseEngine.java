/*
 * This single static field is null until assigned and is shared by every caller.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import android.app.Activity;

/**
 * The game's activity, which the plugins show their screens on.
 */
public class GamebaseEngine {
    public static Activity activity;
}
