/*
 * Stand-in for Google Play services' sign-in (play-services-auth and -base), which no registry here
 * serves: a client that connects at once (the callback comes on the main thread, as the library's
 * does) and keeps the options of the APIs added to it. The sign-in screen is SignInHubActivity.
 * Only a test's own call (failNextConnect) makes the next connect fail.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public abstract class GoogleApiClient {

    private static ConnectionResult nextFailure;

    /** Test hook: the next connect of any client fails with this result. */
    public static synchronized void failNextConnect(ConnectionResult result) {
        nextFailure = result;
    }

    private static synchronized ConnectionResult takeNextFailure() {
        ConnectionResult failure = nextFailure;
        nextFailure = null;
        return failure;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract boolean isConnected();

    public abstract Context getContext();

    /** The options given with addApi for the API. */
    public abstract <O> O getApiOptions(Api<O> api);

    public static final class Builder {

        private final Context context;
        private final Map<Api<?>, Object> options = new HashMap<>();
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Each call replaces the earlier callbacks, so only the last ones hear of connections;
            // the library's builder keeps every one added.
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient() {
                private boolean connected;

                @Override
                public void connect() {
                    ConnectionResult failure = takeNextFailure();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (failure != null) {
                            failedListener.onConnectionFailed(failure);
                            return;
                        }
                        // Nothing here ever disconnects or suspends the client, so it stays
                        // connected; the library's client has disconnect and calls
                        // onConnectionSuspended.
                        connected = true;
                        if (connectionCallbacks != null) {
                            connectionCallbacks.onConnected(null);
                        }
                    });
                }

                @Override
                public boolean isConnected() {
                    return connected;
                }

                @Override
                public Context getContext() {
                    return context;
                }

                @Override
                @SuppressWarnings("unchecked")
                public <O> O getApiOptions(Api<O> api) {
                    return (O) options.get(api);
                }
            };
        }
    }
}
