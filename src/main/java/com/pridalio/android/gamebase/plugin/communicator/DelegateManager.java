/*
 * DelegateManager is a process-wide singleton holding two scheme-to-delegate maps. Plugins
 * register through addSyncDelegate or addAsyncDelegate, and the engine calls request with a JSON
 * envelope. Only the scheme is read from that envelope, and the delegate gets the text unchanged
 * along with the listener. Registering a scheme again replaces its delegate.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each engine request to the plugin delegate registered for its scheme.
 */
public class DelegateManager {

    public interface AsyncListener {
        void onAsyncDelegate(String jsonMessage, GamebaseListener listener);
    }

    public interface SyncListener {
        String onSyncDelegate(String jsonMessage, GamebaseListener listener);
    }

    private static final DelegateManager instance = new DelegateManager();

    /**
     * ConcurrentHashMap rejects null keys, so registering a null scheme throws
     * NullPointerException.
     */
    private final Map<String, AsyncListener> asyncDelegates = new ConcurrentHashMap<>();
    private final Map<String, SyncListener> syncDelegates = new ConcurrentHashMap<>();

    public static DelegateManager getInstance() {
        return instance;
    }

    public void addAsyncDelegate(String scheme, AsyncListener listener) {
        asyncDelegates.put(scheme, listener);
    }

    public void addSyncDelegate(String scheme, SyncListener listener) {
        syncDelegates.put(scheme, listener);
    }

    /**
     * The engine's entry: hands the unchanged envelope to the delegate of its scheme and returns a
     * sync delegate's answer (null for an async one or an unknown scheme).
     */
    public String request(String jsonMessage, GamebaseListener listener) {
        try {
            String scheme = new Gson().fromJson(jsonMessage, EngineMessage.class).scheme;
            // A scheme registered in both maps goes to the sync delegate only. A null scheme makes
            // this lookup throw, and the catch below turns that into a log line.
            SyncListener sync = syncDelegates.get(scheme);
            if (sync != null) {
                return sync.onSyncDelegate(jsonMessage, listener);
            }
            AsyncListener async = asyncDelegates.get(scheme);
            if (async != null) {
                async.onAsyncDelegate(jsonMessage, listener);
            } else {
                Logger.w(GamebasePluginUtil.tag, "No delegate for " + scheme);
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, "Request failed: " + e);
        }
        return null;
    }
}
