package com.pridalio.android.gamebase.activity;

import com.unity3d.player.UnityPlayerActivity;

public class GamebaseMainActivity extends UnityPlayerActivity {
}
