package com.dormedor.starwarsstarfighter;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, as the Android system and the Unity engine would play it: launches the game's
 * activity and prints what the Unity stand-in receives, one JSON line each.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        TigerActivity activity = Robolectric.buildActivity(TigerActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("{\"activity\":\"" + activity.getClass().getSimpleName()
                + "\",\"finishing\":" + activity.isFinishing()
                + ",\"content\":\"" + content.getChildAt(0).getClass().getSimpleName() + "\"}");
    }
}
