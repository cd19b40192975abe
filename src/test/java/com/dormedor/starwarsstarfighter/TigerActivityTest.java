/*
 * Runs the game activity under Robolectric and checks its launch state, its permission requests,
 * how permission results are relayed as JSON lines on standard output, and its permission check.
 * Each test gets a freshly set-up activity, and System.out is swapped for a buffer around every
 * test so that the printed lines can be compared.
 */
package com.dormedor.starwarsstarfighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.view.WindowManager;


import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class TigerActivityTest {

    private ActivityController<TigerActivity> controller;
    private TigerActivity activity;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(TigerActivity.class).setup();
        activity = controller.get();
        stdout = System.out;
        // Autoflush is on, so each println reaches the buffer at once. tearDown must restore the
        // saved stream, or later tests would print into this buffer.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    @Test
    public void launchShowsTheUnityPlayerAndKeepsTheScreenOn() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(0).hasFocus() || content.getChildAt(0).isFocused());
        assertEquals(activity, UnityPlayer.currentActivity);
        int flags = activity.getWindow().getAttributes().flags;
        // FLAG_KEEP_SCREEN_ON is one bit of the window flags; masking with it tests that bit
        // alone.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void requestPermissionAsksOnlyForAPermissionNotHeld() {
        ShadowActivity shadow = shadowOf(activity);
        PermissionManager.requestPermission(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The first request for a permission not held goes out with request code 0, the code the
        // result test expects to be relayed.
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Asking does not grant: the shadow application still holds no CAMERA permission.
        assertFalse(PermissionManager.hasPermission(Manifest.permission.CAMERA));

        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionManager.hasPermission(Manifest.permission.RECORD_AUDIO));
        PermissionManager.requestPermission(Manifest.permission.RECORD_AUDIO);
        // A permission already held makes no new request, so the last one recorded is still the
        // CAMERA request.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void permissionResultGoesBackToUnityForRequestCodeZeroOnly() {
        String[] camera = {Manifest.permission.CAMERA};
        // Four results go in. Granted gives OnPermit, while denied and an empty result array both
        // give NotPermit, and request code 1 prints nothing, so exactly three lines are expected.
        activity.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(0, camera, new int[0]);
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(
                "{\"gameObject\":\"UniAndroidPermission\",\"method\":\"OnPermit\",\"message\":\"\"}\n"
                        + "{\"gameObject\":\"UniAndroidPermission\",\"method\":\"NotPermit\",\"message\":\"\"}\n"
                        + "{\"gameObject\":\"UniAndroidPermission\",\"method\":\"NotPermit\",\"message\":\"\"}\n",
                out.toString());
    }

    @Test
    public void isPermissionsAnswersForTheRunningSdk() {
        assertTrue(activity.IsPermissions());
    }
}
