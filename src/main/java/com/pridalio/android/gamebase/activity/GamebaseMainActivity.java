package com.pridalio.android.gamebase.activity;

import android.os.Bundle;

import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.unity3d.player.UnityPlayerActivity;

public class GamebaseMainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GamebaseEngine.activity = this;
    }
}
