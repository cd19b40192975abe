/*
 * Exercises GamebaseWebSocket against an OkHttp MockWebServer. A server push reaches the push
 * handler given to the constructor, a request with no reply fails after its timeout, and a
 * connection that cannot be made fails with SOCKET_ERROR. send creates a new socket per call and
 * records each request callback's response and error in step. tearDown shuts the server down after
 * every test.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.network.ServerRequest;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class GamebaseWebSocketTest {

    private final MockWebServer server = new MockWebServer();
    private final List<ServerPushData> pushes = new ArrayList<>();
    private final List<GamebaseException> errors = new ArrayList<>();
    private final List<WebSocketResponse> answers = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void send(String url, int timeoutSec) {
        // pushes::add is the push handler, so every message the socket hands on as a push lands in
        // pushes.
        GamebaseWebSocket socket = new GamebaseWebSocket(url, pushes::add);
        socket.sendRequest(new ServerRequest("launching", "getLaunching", "v1.0", "app", null, timeoutSec),
                (request, response, exception) -> {
                    answers.add(response);
                    errors.add(exception);
                });
    }

    private static void waitFor(List<?> list) throws InterruptedException {
        for (int i = 0; i < 500 && list.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPushIsHandedOnAndNoAnswerWithinTheTimeoutIsAnError() throws Exception {
        // The mock answers each message the socket sends with a transferKickout push and never
        // with a reply to the request, so the request can only end by timing out.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send("{\"type\":\"transferKickout\"}");
            }
        }));
        // The trailing slash is stripped from the server URL before it is passed as the socket's
        // base URL.
        send(server.url("").toString().replaceAll("/$", ""), 3);
        waitFor(pushes);
        assertEquals("transferKickout", pushes.get(0).getType());
        assertEquals(0, errors.size());

        // Advances Robolectric's main-looper clock by the 3 s given as timeoutSec, so the timeout
        // fires without real waiting. errors was empty just before, so the error seen here comes
        // from this step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(answers.get(0));
        assertEquals(GamebaseError.SOCKET_RESPONSE_TIMEOUT, errors.get(0).getCode());
    }

    @Test
    public void aRefusedConnectionIsAnError() throws Exception {
        // Starting and then shutting down the server leaves a URL whose port has no listener, so
        // the socket's connection fails.
        server.start();
        String url = server.url("").toString().replaceAll("/$", "");
        server.shutdown();
        send(url, 5);
        waitFor(errors);
        assertEquals(GamebaseError.SOCKET_ERROR, errors.get(0).getCode());
    }
}
