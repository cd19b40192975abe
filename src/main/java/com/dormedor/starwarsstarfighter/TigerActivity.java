package com.dormedor.starwarsstarfighter;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.platinmods.pmtteam.MainActivity;
import com.pridalio.android.gamebase.activity.GamebaseMainActivity;
import com.unity3d.player.UnityPlayer;

public class TigerActivity extends GamebaseMainActivity {

    /**
     * 액티비티 생성시 초기화
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        UnityPlayer existingPlayer = mUnityPlayer;
        MainActivity.Platinmods(this);

        // Discard a player that existed before the activity is created
        if(existingPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);

        View currentFocus = getCurrentFocus();
        if (currentFocus instanceof SurfaceView) {
            ((SurfaceView) currentFocus).setZOrderOnTop( false );
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if(requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UnityPlayer.UnitySendMessage("UniAndroidPermission", "OnPermit", "");
            } else {
                UnityPlayer.UnitySendMessage("UniAndroidPermission", "NotPermit", "");
            }
        }
    }

    @Keep
    public boolean IsPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        else {
            return false;
        }
    }

}
