package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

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

    public static class WebView {

        public static void showWebView(Activity activity, String url) {
            showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback onCloseCallback, List<String> schemeList,
                                       GamebaseDataCallback<String> onSchemeEvent) {
            WebViewLauncher.show(activity, url, configuration, onCloseCallback, schemeList, onSchemeEvent);
        }

        public static void openWebBrowser(Activity activity, String url) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        public static void closeWebView(Activity activity) {
            WebViewLauncher.close();
        }
    }
}
