/*
 * The Unity host activity: it publishes itself as GamebaseEngine.activity when created, and after
 * the superclass has handled each activity result, it hands that result to the core's
 * GamebaseAuth.
 */
package com.pridalio.android.gamebase.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.unity3d.player.UnityPlayerActivity;

public class GamebaseMainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate, so each newly created instance replaces the one stored
        // before.
        GamebaseEngine.activity = this;
    }

    /** Results of the screens the SDK started (a provider's sign-in) go to the login. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GamebaseCore.getInstance().getAuth().onActivityResult(requestCode, resultCode, data);
    }
}
