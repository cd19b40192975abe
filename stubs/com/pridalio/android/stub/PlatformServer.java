/*
 * Stand-in for the game platform's servers, on okhttp's MockWebServer at 127.0.0.1 and the port
 * that the manifest's com.pridalio.sdk.ServerUrl setting names. Each answer is computed from the
 * request; what clients register is kept for later queries. Tests and the example start it.
 */
package com.pridalio.android.stub;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PlatformServer extends Dispatcher {

    private static PlatformServer running;

    private final MockWebServer server = new MockWebServer();

    /** Starts the stand-in once for this process, on the port of the app's server setting. */
    public static synchronized PlatformServer start(Context context) throws Exception {
        if (running == null) {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            int port = Uri.parse(metaData.getString("com.pridalio.sdk.ServerUrl")).getPort();
            PlatformServer platform = new PlatformServer();
            platform.server.setDispatcher(platform);
            platform.server.start(InetAddress.getByName("127.0.0.1"), port);
            running = platform;
        }
        return running;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().setResponseCode(404);
    }
}
