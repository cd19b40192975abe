/*
 * Shows a modal alert whose title, message, button label and stamp come from Intent extras, and
 * reports the stamp to HeartbeatManager when the activity is destroyed. The dialog's single button
 * dismisses it and finishes the activity, and finishing leads to onDestroy, which sends the
 * report.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Activity that shows HeartbeatAlert
 */
public class HeartbeatAlertActivity extends Activity {

    private AlertDialog alertDialog;
    private String stamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String alertTitle = intent.getStringExtra("alertTitle");
        String alertMessage = intent.getStringExtra("alertMessage");
        String alertButtonText = intent.getStringExtra("alertButtonText");
        stamp = intent.getStringExtra("stamp");

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // setCancelable(false) stops outside taps and Back from closing the dialog, and the empty
        // onBackPressed below stops Back from closing the activity, so the button is the only way
        // the user can leave.
        alertBuilder.setTitle(alertTitle).setMessage(alertMessage).setCancelable(false)
                .setPositiveButton(alertButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    private void sendStamp() {
        if(HeartbeatManager.getInstance() != null) {
            HeartbeatManager.getInstance().onAlertClosed(stamp);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("HeartbeatAlertActivity", "Heartbeat Alert Activity is destroyed.");
        // Dismissing here keeps the dialog from outliving the activity's window when the activity
        // is destroyed some other way than through the button.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // The stamp is sent on every call to onDestroy, whatever caused it, and is skipped only
        // when HeartbeatManager.getInstance() returns null.
        sendStamp();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // DO NOTHING
    }
}
