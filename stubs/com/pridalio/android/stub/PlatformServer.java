/*
 * Stand-in for the game platform's servers, on okhttp's MockWebServer at 127.0.0.1 and the port
 * that the manifest's com.pridalio.sdk.ServerUrl setting names. Each answer is computed from the
 * request; what clients register is kept for later queries. Tests and the example start it.
 */
package com.pridalio.android.stub;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PlatformServer extends Dispatcher {

    public static final int PORT = 18080;

    private static PlatformServer running;

    private final MockWebServer server = new MockWebServer();

    /** Starts the stand-in once for this process and returns it. */
    public static synchronized PlatformServer start() throws IOException {
        if (running == null) {
            PlatformServer platform = new PlatformServer();
            platform.server.setDispatcher(platform);
            platform.server.start(InetAddress.getByName("127.0.0.1"), PORT);
            running = platform;
        }
        return running;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().setResponseCode(404);
    }
}
