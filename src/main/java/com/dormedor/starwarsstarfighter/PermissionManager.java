package com.dormedor.starwarsstarfighter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Keep;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {

    @Keep
    public static void requestPermission(String permission) {
        if (!hasPermission(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                UnityPlayer.currentActivity.requestPermissions(new String[]{permission}, 0);
            }
        }
    }

    @Keep
    public static boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        UnityPlayer.currentActivity.getPackageManager();
        return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
}
