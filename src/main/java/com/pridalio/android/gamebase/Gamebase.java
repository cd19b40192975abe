package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The SDK's public facade. Each member hands the game's call to the component that does the job.
 */
public class Gamebase {

    private Gamebase() {
    }

    public static class Util {

        public static void showToast(final Activity activity, final String message, final int duration) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, duration).show());
        }

        public static void showAlert(Activity activity, String title, String message) {
            showAlert(activity, title, message, null);
        }

        public static void showAlert(final Activity activity, final String title, final String message,
                                     final DialogInterface.OnClickListener clickListener) {
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .show());
        }
    }
}
