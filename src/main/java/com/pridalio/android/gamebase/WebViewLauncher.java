/*
 * Callbacks cannot travel in an Intent, so show parks them in a static Session map under a new
 * number and starts GamebaseWebViewActivity with that number. The activity stores itself in the
 * Session; close uses that to finish every open screen. The activity's onDestroy removes the entry
 * when it finishes. The custom-scheme handler is parcelled into the intent instead.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.protocol.CustomSchemeHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Opens the SDK's web view screen on a URL. The callbacks wait here under a session number that
 * the screen reads from its intent; the custom-scheme handler travels in the intent.
 */
public final class WebViewLauncher {

    static final String URL_KEY = "webViewUrl";
    static final String SESSION_KEY = "webViewSession";
    static final String CUSTOM_SCHEME_LISTENER_KEY = "customSchemeListener";

    static final class Session {
        final GamebaseWebViewConfiguration configuration;
        final GamebaseCallback onCloseCallback;
        final List<String> schemeList;
        final GamebaseDataCallback<String> onSchemeEvent;
        /**
         * volatile because the screen writes it on the main thread, while close may read it from
         * another thread.
         */
        volatile Activity activity;

        Session(GamebaseWebViewConfiguration configuration, GamebaseCallback onCloseCallback,
                List<String> schemeList, GamebaseDataCallback<String> onSchemeEvent) {
            this.configuration = configuration;
            this.onCloseCallback = onCloseCallback;
            this.schemeList = schemeList;
            this.onSchemeEvent = onSchemeEvent;
        }
    }

    /**
     * Concurrent because show, close and the activity's onDestroy may touch the map from different
     * threads. An entry stays until its screen finishes.
     */
    static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    /**
     * The first session is 1, so the activity's default of 0 never matches a session.
     */
    private static final AtomicInteger lastSession = new AtomicInteger();

    private WebViewLauncher() {
    }

    /**
     * Shows the URL; a null configuration is the default one. onCloseCallback is answered once when
     * the screen closes; a URL that begins with an entry of schemeList goes to onSchemeEvent.
     */
    public static void show(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                            GamebaseCallback onCloseCallback, List<String> schemeList,
                            GamebaseDataCallback<String> onSchemeEvent) {
        if (configuration == null) {
            configuration = new GamebaseWebViewConfiguration.Builder().build();
        }
        int session = lastSession.incrementAndGet();
        // Stored before startActivity so the screen's onCreate can find it.
        sessions.put(session, new Session(configuration, onCloseCallback, schemeList, onSchemeEvent));
        activity.startActivity(new Intent(activity, GamebaseWebViewActivity.class)
                .putExtra(URL_KEY, url)
                .putExtra(SESSION_KEY, session)
                .putExtra(CUSTOM_SCHEME_LISTENER_KEY, new CustomSchemeHandler()));
    }

    /** Closes every web view screen that is shown. */
    public static void close() {
        for (Session session : sessions.values()) {
            Activity shown = session.activity;
            // Screens that have not yet reached onCreate have no activity and are skipped.
            if (shown != null) {
                // finish is posted to the screen's UI thread so close can be called from any
                // thread.
                shown.runOnUiThread(shown::finish);
            }
        }
    }
}
