/*
 * Stand-in for Google Play services' sign-in (play-services-auth and -base), which no registry here
 * serves: a client that connects at once (the callback comes on the main thread, as the library's
 * does) and keeps the options of the APIs added to it. The sign-in screen is SignInHubActivity.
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

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        /** Connections do not fail here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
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
                    new Handler(Looper.getMainLooper()).post(() -> {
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
