/*
 * Abstract entry point for logging in-app purchase tasks; create returns the EventLoggerImpl bound
 * to the given GoogleBillingClient configuration. The overloads of each level differ only by an
 * optional LogEvent. The error variants add an IapException, and the implementation passes a null
 * event for the shorter forms.
 */
package com.pridalio.android.iap.google.logging;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.UserInfo;

public abstract class EventLogger {

    public static EventLogger create(GoogleBillingClient config) {
        return new EventLoggerImpl(config);
    }

    public abstract void logDebug(
            String taskId,
            String function,
            String message,
            UserInfo user
    );

    public abstract void logDebug(
            String taskId,
            String function,
            String message,
            UserInfo user,
            LogEvent event
    );

    public abstract void logError(
            String taskId,
            String function,
            String message,
            UserInfo user,
            IapException error
    );

    public abstract void logError(
            String taskId,
            String function,
            String message,
            UserInfo user,
            IapException error,
            LogEvent event
    );
}
