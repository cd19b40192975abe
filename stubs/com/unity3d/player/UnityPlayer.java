/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). Not the engine:
 * it is an empty focusable view, remembers the activity that made it, and prints each
 * UnitySendMessage call as one line of JSON on standard output, where the host reads it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;

/**
 * Unlike Unity, where quit shuts the engine down, this stub only removes child views.
 */
public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        JsonObject line = new JsonObject();
        line.addProperty("gameObject", gameObject);
        line.addProperty("method", method);
        line.addProperty("message", message);
        System.out.println(line);
    }

    public void quit() {
        removeAllViews();
    }
}
