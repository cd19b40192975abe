/*
 * Robolectric tests send web-view envelopes as the engine would and follow the screen that the
 * plugin asks the game activity to start. Since Robolectric only records started intents,
 * showWebView takes the recorded intent and builds GamebaseWebViewActivity from it; the tests then
 * inspect its views, its WebViewClient and the replies. Replies to the envelope come under handle
 * 7, while scheme events use the handle named in extraData.
 */
package com.pridalio.android.gamebase.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.GamebaseWebViewActivity;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamebaseWebviewPluginTest {

    private final List<NativeMessage> replies = new ArrayList<>();
    private TigerActivity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(TigerActivity.class).setup().get();
        // Constructed only for its side effect; the instance is not kept.
        new GamebaseWebviewPlugin();
    }

    private void send(String scheme, String jsonData, String extraData) {
        send(replies, scheme, jsonData, extraData);
    }

    /** Sends an engine envelope under handle 7 through the engine entry; its replies go to the list. */
    static void send(List<NativeMessage> replies, String scheme, String jsonData, String extraData) {
        // Gson escapes the inner jsonData and extraData strings as JSON string values.
        JsonObject envelope = new JsonObject();
        envelope.addProperty("scheme", scheme);
        envelope.addProperty("handle", 7);
        envelope.addProperty("jsonData", jsonData);
        envelope.addProperty("extraData", extraData);
        DelegateManager.getInstance().request(envelope.toString(), (json, message) -> replies.add(message));
    }

    /** Shows the web view from the engine and launches the screen the game started, as Android would. */
    private ActivityController<GamebaseWebViewActivity> showWebView() {
        send("gamebase://showWebView", "{\"url\":\"http://127.0.0.1/help\",\"configuration\":{\"title\":\"Help\","
                        + "\"colorA\":255,\"colorB\":255,\"barHeight\":40,\"isBackButtonVisible\":false,"
                        + "\"closeButtonImageResource\":\"gamebase_webview_button\"}}",
                "{\"schemeEvent\":3,\"schemeList\":[\"mygame://\"]}");
        // The plugin starts the screen from the game activity; Robolectric records the intent
        // without launching it, so the screen is built here from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(GamebaseWebViewActivity.class, intent).setup();
    }

    private static WebView webViewOf(GamebaseWebViewActivity screen) {
        return screen.findViewById(R.id.gamebase_webview);
    }

    @Test
    public void showWebViewOpensTheUrlUnderItsBarAnswersListedSchemesAndRepliesOnceOnClose() {
        ActivityController<GamebaseWebViewActivity> controller = showWebView();
        GamebaseWebViewActivity screen = controller.get();
        WebView webView = webViewOf(screen);
        assertEquals("http://127.0.0.1/help", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Help", ((TextView) screen.findViewById(R.id.gamebase_webview_title)).getText().toString());
        View bar = screen.findViewById(R.id.gamebase_webview_navigation_bar);
        // colorA and colorB of 255 with no other color fields must give an opaque Color.BLUE bar.
        assertEquals(Color.BLUE, ((ColorDrawable) bar.getBackground()).getColor());
        // barHeight is in dp and converted by the display density: at density 1.5 the 40 would
        // become 60 pixels.
        assertEquals(Math.round(40 * screen.getResources().getDisplayMetrics().density), bar.getLayoutParams().height);
        assertEquals(View.GONE, screen.findViewById(R.id.gamebase_webview_back_button).getVisibility());
        // With closeButtonImageResource given, the close button shows no text.
        assertEquals("", ((TextView) screen.findViewById(R.id.gamebase_webview_close_button)).getText().toString());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL in schemeList is taken over and answered as a schemeEvent reply under handle 3
        // with the URL as jsonData; an unlisted http URL loads normally and sends nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mygame://reward?id=1"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next"));
        assertEquals(1, replies.size());
        assertEquals("gamebase://schemeEvent", replies.get(0).scheme);
        assertEquals(3, replies.get(0).handle);
        assertEquals("mygame://reward?id=1", replies.get(0).jsonData);

        screen.findViewById(R.id.gamebase_webview_close_button).performClick();
        // Clicking close finishes the screen; the controller then drives it through destroy before
        // the close reply is checked, which carries handle 7 and the scheme handle "3" as
        // extraData.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(2, replies.size());
        NativeMessage closed = replies.get(1);
        assertEquals("gamebase://showWebView", closed.scheme);
        assertEquals(7, closed.handle);
        assertNull(closed.gamebaseError);
        assertEquals("3", closed.extraData);
    }

    @Test
    public void openWebBrowserStartsTheBrowserAsDoesAPagesOpenbrowserLink() {
        send("gamebase://openWebBrowser", "http://127.0.0.1/news", null);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/news", browser.getDataString());
        // Opening the browser sends no reply.
        assertTrue(replies.isEmpty());

        GamebaseWebViewActivity screen = showWebView().get();
        WebView webView = webViewOf(screen);
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "gamebase://openbrowser?link=http%3A%2F%2F127.0.0.1%2Fshop"));
        browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/shop", browser.getDataString());
        // An intent: URL is not taken over.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "intent:#Intent;action=VIEW;end"));
    }

    @Test
    public void closeWebViewClosesTheShownScreen() {
        ActivityController<GamebaseWebViewActivity> controller = showWebView();
        send("gamebase://closeWebView", null, null);
        // Idling the main looper lets the close finish before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // closeWebView itself does not reply; the one reply is the showWebView answer sent once
        // the screen is destroyed.
        assertEquals(1, replies.size());
        assertEquals("gamebase://showWebView", replies.get(0).scheme);
    }
}
