package com.pridalio.android.push.notification.action;

/**
 * The base handling alone: the notification is cancelled and the action dispatched.
 */
public class DismissActionHandler extends ActionHandler {
}
