/*
 * Button handler that runs the base ActionHandler handling first, then launches the app, ignoring
 * whether a launch activity was found.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;

import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * Runs the base handling, then opens the app.
 */
public class OpenAppActionHandler extends ActionHandler {

    @Override
    public void handle(Context context, NotificationActionIntent intent) {
        super.handle(context, intent);
        NotificationUtils.openApplication(context);
    }
}
