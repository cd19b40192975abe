/*
 * The game's single entry point: a static facade whose nested groups (logging, UI helpers, push,
 * contact, analytics, web view, image notices, purchase) hand each call to the core singleton or
 * to a helper. GamebaseCore.activate must already have run. Push and purchase calls also need
 * initialize to have received a launching that creates those components; until then they answer
 * NOT_INITIALIZED through the callback rather than throwing. Results come back through
 * GamebaseCallback or GamebaseDataCallback, where a null exception means success.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.data.PurchaseUpdatedListener;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeHelper;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPushAdapter;
import com.pridalio.android.gamebase.toastlogger.ToastLoggerBridge;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's public facade. Each member hands the game's call to the component that does the job.
 */
public class Gamebase {

    /**
     * No instances: every member is static.
     */
    private Gamebase() {
    }

    /**
     * A call succeeded when it gave no error.
     */
    public static boolean isSuccess(GamebaseException exception) {
        // Any non-null exception counts as a failure, whatever its code.
        return exception == null;
    }

    /**
     * The game's own logs, sent to the log collector.
     */
    public static class Logger {

        /**
         * Without a configuration the logger starts from the app's settings, as at the SDK's start.
         */
        public static void initialize(Activity activity, LoggerConfiguration configuration) {
            // A null configuration takes the callback path, where a failure is only written as a
            // warning to the SDK's log and never reaches the game. A given configuration goes to
            // initialize, and no result is reported back here.
            if (configuration == null) {
                ToastLoggerBridge.INSTANCE.initializeWithCallback(activity, error -> {
                    if (!isSuccess(error)) {
                        com.pridalio.android.gamebase.base.log.Logger.w("Gamebase.Logger", error.toString());
                    }
                    // The bridge's callback is a Kotlin function returning Unit, so a Java lambda
                    // has to hand back Unit.INSTANCE.
                    return kotlin.Unit.INSTANCE;
                });
            } else {
                ToastLoggerBridge.INSTANCE.initialize(activity, configuration);
            }
        }

        public static void debug(String message) {
            // The one-argument forms pass a new empty map, so the entry is logged with no user
            // fields; all five levels end in log with the matching LogLevel.
            debug(message, new HashMap<>());
        }

        public static void debug(String message, Map<String, Object> userFields) {
            log(LogLevel.DEBUG, message, userFields);
        }

        public static void info(String message) {
            info(message, new HashMap<>());
        }

        public static void info(String message, Map<String, Object> userFields) {
            log(LogLevel.INFO, message, userFields);
        }

        public static void warn(String message) {
            warn(message, new HashMap<>());
        }

        public static void warn(String message, Map<String, Object> userFields) {
            log(LogLevel.WARN, message, userFields);
        }

        public static void error(String message) {
            error(message, new HashMap<>());
        }

        public static void error(String message, Map<String, Object> userFields) {
            log(LogLevel.ERROR, message, userFields);
        }

        public static void fatal(String message) {
            fatal(message, new HashMap<>());
        }

        public static void fatal(String message, Map<String, Object> userFields) {
            log(LogLevel.FATAL, message, userFields);
        }

        /**
         * Each field's value goes to the collector as its text.
         */
        private static void log(LogLevel level, String message, Map<String, Object> userFields) {
            // Copied into a new map of text values, so the caller's map is left unchanged;
            // String.valueOf turns each value into text, for example {"score"=3, "tag"=null}
            // becomes {"score"="3", "tag"="null"}.
            Map<String, String> fields = new HashMap<>();
            for (Map.Entry<String, Object> field : userFields.entrySet()) {
                fields.put(field.getKey(), String.valueOf(field.getValue()));
            }
            ToastLoggerBridge.INSTANCE.log(level, message, fields);
        }

        public static void setUserField(String key, String value) {
            ToastLoggerBridge.INSTANCE.setUserField(key, value);
        }

        public static void setLoggerListener(LoggerListener listener) {
            ToastLoggerBridge.INSTANCE.setLoggerListener(listener);
        }
    }

    public static class Util {

        public static void showToast(final Activity activity, final String message, final int duration) {
            // runOnUiThread runs the block at once on the UI thread or posts it there otherwise,
            // so this may be called from any thread; duration is passed on unchanged, normally
            // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
            activity.runOnUiThread(() -> Toast.makeText(activity, message, duration).show());
        }

        public static void showAlert(Activity activity, String title, String message) {
            // With a null listener, the OK button only dismisses the dialog.
            showAlert(activity, title, message, null);
        }

        public static void showAlert(final Activity activity, final String title, final String message,
                                     final DialogInterface.OnClickListener clickListener) {
            // Also built and shown on the UI thread; the dialog has a single positive button
            // labelled with the platform's OK string.
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .show());
        }
    }

    /**
     * The game's start of the SDK: asks the Gamebase server for the launching of the configured app;
     * the callback gets it, or the error.
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration,
                                  GamebaseDataCallback<LaunchingInfo> callback) {
        // If the core was never activated, the callback gets NOT_INITIALIZED at once; otherwise
        // the answer arrives later from the core's server socket.
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    public static boolean isInitialized() {
        // Reflects only the latest initialize: a later failed attempt sets it back to false even
        // after an earlier success.
        return GamebaseCore.getInstance().isInitialized();
    }

    public static boolean isDebugMode() {
        // Reads the app's debuggable flag, so it is false before the core is activated.
        return GamebaseCore.getInstance().isDebugMode();
    }

    /**
     * Adds a handler that hears the SDK's events (pushes received, notifications tapped, their buttons).
     */
    public static void addEventHandler(GamebaseEventHandler handler) {
        // Handlers are kept by GamebaseEventHandlerManager, not by the core.
        GamebaseEventHandlerManager.addEventHandler(handler);
    }

    /**
     * Signs the user in with the provider ("google"), then logs in to Gamebase; the callback gets
     * the user's token, or the error (the provider's cancel is AUTH_USER_CANCELED).
     */
    public static void login(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback) {
        // Goes to the core's auth object, which exists from the core's construction, so no
        // activation check happens here.
        GamebaseCore.getInstance().getAuth().login(activity, providerName, callback);
    }

    public static void logout(Activity activity, GamebaseCallback callback) {
        GamebaseCore.getInstance().getAuth().logout(activity, callback);
    }

    public static void withdraw(Activity activity, GamebaseCallback callback) {
        GamebaseCore.getInstance().getAuth().withdraw(activity, callback);
    }

    public static void renewTransferAccount(TransferAccountRenewConfiguration configuration,
                                            GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.getInstance().getAuth().renewTransferAccount(configuration, callback);
    }

    /** The logged-in user's id, or null. */
    public static String getUserID() {
        return GamebaseCore.getInstance().getAuth().getUserId();
    }

    public static String getAccessToken() {
        return GamebaseCore.getInstance().getAuth().getAccessToken();
    }

    public static String getLastLoggedInProvider() {
        return GamebaseCore.getInstance().getAuth().getLastLoggedInProvider();
    }

    /**
     * Push: registers this device's push token with the user's agreement, queries the registration
     * and the token, and reads the notification options. Before initialize has made the push
     * component, each call answers NOT_INITIALIZED.
     */
    public static class Push {

        public static void registerPush(Activity activity, PushConfiguration configuration, GamebaseCallback callback) {
            // The short form passes null options on to the four-argument form.
            registerPush(activity, configuration, null, callback);
        }

        public static void registerPush(Activity activity, PushConfiguration configuration,
                                        GamebaseNotificationOptions options, GamebaseCallback callback) {
            GamebaseToastPushAdapter push = GamebaseCore.getInstance().getPushAdapter();
            // The adapter exists only after a launching that named a push app key, and activate
            // sets it back to null, so after a new activation initialize has to succeed again
            // before push calls work.
            if (push == null) {
                callback.onCallback(notInitialized());
            } else {
                push.registerPush(activity, configuration, options, callback);
            }
        }

        public static void queryPush(Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
            GamebaseToastPushAdapter push = GamebaseCore.getInstance().getPushAdapter();
            if (push == null) {
                // Data callbacks get null data together with the error.
                callback.onCallback(null, notInitialized());
            } else {
                push.queryPush(activity, callback);
            }
        }

        public static void queryTokenInfo(Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
            GamebaseToastPushAdapter push = GamebaseCore.getInstance().getPushAdapter();
            if (push == null) {
                callback.onCallback(null, notInitialized());
            } else {
                push.queryTokenInfo(activity, callback);
            }
        }

        public static GamebaseNotificationOptions getNotificationOptions(Context context) {
            GamebaseToastPushAdapter push = GamebaseCore.getInstance().getPushAdapter();
            // No error here: a missing push component gives null options.
            return push == null ? null : push.getNotificationOptions(context);
        }

        private static GamebaseException notInitialized() {
            // The error's domain is the nested class's binary name, ending in Gamebase$Push, so
            // logs show which group refused the call.
            return GamebaseError.newError(Push.class.getName(), GamebaseError.NOT_INITIALIZED);
        }
    }

    /**
     * The customer-service page of the app (the CS URL of its launching): its URL for the user, or
     * the page itself in the web view screen.
     */
    public static class Contact {

        public static void openContact(Activity activity, GamebaseCallback onCloseCallback) {
            // A configuration from an empty builder stands for the defaults.
            openContact(activity, ContactConfiguration.newBuilder().build(), onCloseCallback);
        }

        public static void openContact(Activity activity, ContactConfiguration configuration,
                                       GamebaseCallback onCloseCallback) {
            // The contact object is made with the core and receives the socket at activation, so
            // unlike Push there is no null check.
            GamebaseCore.getInstance().getContact().openContact(activity, configuration, onCloseCallback);
        }

        public static void requestContactURL(GamebaseDataCallback<String> callback) {
            requestContactURL(ContactConfiguration.newBuilder().build(), callback);
        }

        public static void requestContactURL(ContactConfiguration configuration, GamebaseDataCallback<String> callback) {
            GamebaseCore.getInstance().getContact().requestContactURL(configuration, callback);
        }
    }

    /**
     * The game user's data and level-ups, sent to the Gamebase server for the logged-in user.
     */
    public static class Analytics {

        public static void setGameUserData(GameUserData gameUserData) {
            // Goes to the analytics manager that activate creates, so activation has to come
            // first.
            GamebaseCore.getInstance().getAnalyticsManager().setGameUserData(gameUserData);
        }

        public static void traceLevelUp(LevelUpData levelUpData) {
            // The level-up data goes to setLevelUpData on the same manager that listens to the
            // purchase component's purchases.
            GamebaseCore.getInstance().getAnalyticsManager().setLevelUpData(levelUpData);
        }
    }

    public static class WebView {

        public static void showWebView(Activity activity, String url) {
            // Short form: no configuration, no close callback, no schemes and no scheme handler.
            showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback onCloseCallback, List<String> schemeList,
                                       GamebaseDataCallback<String> onSchemeEvent) {
            WebViewLauncher.show(activity, url, configuration, onCloseCallback, schemeList, onSchemeEvent);
        }

        public static void openWebBrowser(Activity activity, String url) {
            // Opens the URL in whichever app handles ACTION_VIEW; if none does, startActivity
            // throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        public static void closeWebView(Activity activity) {
            WebViewLauncher.close();
        }
    }

    public static class ImageNotice {

        public static void showImageNotices(Activity activity, ImageNoticeConfiguration configuration,
                                            GamebaseCallback onCloseCallback,
                                            GamebaseDataCallback<String> onSchemeEvent) {
            // Image notices go straight to ImageNoticeHelper; the core is not consulted.
            ImageNoticeHelper.showImageNotices(activity, configuration, onCloseCallback, onSchemeEvent);
        }

        public static void closeImageNotices(Activity activity) {
            ImageNoticeHelper.closeImageNotices(activity);
        }
    }

    /**
     * In-app purchases, through the purchase component that initialize makes when the launching
     * has an IAP app key; before that each callback gets NOT_INITIALIZED.
     */
    public static class Purchase {

        public static void requestItemListPurchasable(Activity activity,
                                                      GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseToastIap iap = component(callback);
            // component has already sent NOT_INITIALIZED to the callback, so a null result just
            // ends the call; every purchase method follows this pattern.
            if (iap != null) {
                iap.requestItemListPurchasable(activity, callback);
            }
        }

        public static void requestItemListAtIAPConsole(Activity activity,
                                                       GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseToastIap iap = component(callback);
            if (iap != null) {
                iap.requestItemListAtIapConsole(activity, callback);
            }
        }

        public static void requestPurchase(Activity activity, long itemSeq,
                                           GamebaseDataCallback<PurchasableReceipt> callback) {
            GamebaseToastIap iap = component(callback);
            if (iap != null) {
                iap.requestPurchase(activity, itemSeq, callback);
            }
        }

        public static void requestPurchase(Activity activity, String gamebaseProductId,
                                           GamebaseDataCallback<PurchasableReceipt> callback) {
            GamebaseToastIap iap = component(callback);
            if (iap != null) {
                iap.requestPurchaseByProductId(activity, gamebaseProductId, null, callback);
            }
        }

        public static void requestItemListOfNotConsumed(Activity activity,
                                                        GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebaseToastIap iap = component(callback);
            if (iap != null) {
                iap.requestItemListOfNotConsumed(activity, callback);
            }
        }

        public static void requestActivatedPurchases(Activity activity,
                                                     GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebaseToastIap iap = component(callback);
            if (iap != null) {
                iap.requestActivatedPurchases(activity, callback);
            }
        }

        public static void requestRetryTransaction(Activity activity,
                                                   GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            GamebaseToastIap iap = component(callback);
            if (iap != null) {
                iap.requestRetryTransaction(activity, callback);
            }
        }

        /** The listener hears the purchases that the store reports outside a purchase request. */
        public static void setPurchaseUpdateListener(PurchaseUpdatedListener listener) {
            // The component is read at the time of the call and can be null before a launching
            // with an IAP key; the static method receives it as it is.
            GamebaseToastIap.setPurchaseUpdateListener(GamebaseCore.getInstance().getGamebaseToastIap(), listener);
        }

        private static GamebaseToastIap component(GamebaseDataCallback<?> callback) {
            GamebaseToastIap iap = GamebaseCore.getInstance().getGamebaseToastIap();
            // Example: with no purchase component and a callback, the callback gets (null,
            // NOT_INITIALIZED) and null is returned; with a null callback nothing is reported and
            // the caller returns without a word.
            if (iap == null && callback != null) {
                callback.onCallback(null, GamebaseError.newError(GamebaseToastIap.TAG, GamebaseError.NOT_INITIALIZED));
            }
            return iap;
        }
    }
}
