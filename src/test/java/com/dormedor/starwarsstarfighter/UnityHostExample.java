/*
 * Drives the SDK end to end in one Robolectric test and writes a transcript to standard output.
 * initialize and login each block by turning the main looper until their callback fills a JSON
 * line. Every engine envelope is then followed by a fixed number of looper turns. playAndroid
 * keeps state in screens and askedForResult across calls, so it must be called repeatedly on the
 * same instance while the SDK opens and closes screens.
 */
package com.dormedor.starwarsstarfighter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseInitProvider;
import com.pridalio.android.gamebase.plugin.GamebaseAnalyticsPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseContactPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseImageNoticePlugin;
import com.pridalio.android.gamebase.plugin.GamebaseLoggerPlugin;
import com.pridalio.android.gamebase.plugin.GamebasePushPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseUtilPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseWebviewPlugin;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.purchase.toastiap.GamebasePurchaseInitProvider;
import com.pridalio.android.gamebase.push.GamebasePushInitProvider;
import com.pridalio.android.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The host's part, as the Android system and the Unity engine would play it: starts the server
 * stand-in and the SDK's content providers, adds a game event handler (printing each event),
 * launches the game's activity, initializes the SDK and logs in with Google as the game does
 * (printing the launching and the login's token, or the errors), creates the plugins as Unity's
 * scripts do,
 * sends each engine envelope (one JSON per line of the file named by -Dengine.messages) through
 * the engine entry, and prints every reply and every UnitySendMessage as one JSON line.
 * Run: mvn -q test -Dtest=UnityHostExample -Dengine.messages=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        PlatformServer.start(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        Robolectric.setupContentProvider(GamebasePurchaseInitProvider.class);
        Robolectric.setupContentProvider(GamebasePushInitProvider.class);
        // Each Gamebase event is printed as its JSON string, interleaved with the other transcript
        // lines in the order they happen.
        Gamebase.addEventHandler(event -> System.out.println(event.toJsonString()));
        TigerActivity activity = Robolectric.buildActivity(TigerActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("{\"activity\":\"" + activity.getClass().getSimpleName()
                + "\",\"finishing\":" + activity.isFinishing()
                + ",\"content\":\"" + content.getChildAt(0).getClass().getSimpleName() + "\"}");

        // Both calls return only once their callback has filled a line or their polling runs out,
        // so login starts after initialize has answered.
        initialize(activity);
        login(activity);

        new GamebaseUtilPlugin();
        new GamebaseWebviewPlugin();
        new GamebaseLoggerPlugin();
        new GamebaseImageNoticePlugin();
        new GamebaseContactPlugin();
        new GamebasePushPlugin();
        new GamebaseAnalyticsPlugin();

        // This listener prints each asynchronous answer as its JSON, while a synchronous answer
        // comes back from request and is printed below.
        GamebaseListener engine = (json, message) -> System.out.println(message.toJsonString());
        String file = System.getProperty("engine.messages");
        // Without -Dengine.messages the run ends after login and plugin creation, with no
        // envelopes sent.
        if (file == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String answer = DelegateManager.getInstance().request(line, engine);
            if (answer != null) {
                System.out.println(answer);
            }
            // 50 turns of 10 ms give each envelope about half a second of looper idling and screen
            // handling before the next is sent, so its asynchronous replies print right after it.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                playAndroid(activity);
            }
        }
    }

    /** The game's start of the SDK, with its app id on the platform; waits for the answer. */
    private static void initialize(Activity activity) throws InterruptedException {
        JsonObject line = new JsonObject();
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder("swsf-gamebase", "1.0.0", "GG").build(),
                (launchingInfo, exception) -> line.add("initialize", JsonParser.parseString(
                        exception == null ? launchingInfo.toJsonString() : exception.toString())));
        // Polls up to 1000 times at 10 ms, about ten seconds, and stops as soon as the callback
        // has added its one property; if it never does, an empty {} is printed.
        for (int i = 0; i < 1000 && line.size() == 0; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(line);
    }

    /** The game's login with Google, as after initialize; Android plays the sign-in screen. */
    private void login(Activity activity) throws Exception {
        JsonObject line = new JsonObject();
        Gamebase.login(activity, "google", (token, exception) -> line.add("login", JsonParser.parseString(
                exception == null ? token.toJsonString() : exception.toString())));
        for (int i = 0; i < 1000 && line.size() == 0; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Unlike initialize, login polling also plays Android, because the sign-in screens it
            // opens must be launched, loaded and finished before its callback can come.
            playAndroid(activity);
        }
        System.out.println(line);
    }

    /**
     * Screens launched so far, bottom to top; index 0 sits on the game activity.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Compares intents by identity, not equals, so only the very Intent object started for a
     * result is matched when its screen finishes.
     */
    private final Set<Object> askedForResult = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Android's part: launches each screen the app started (a browser intent is printed), lets the
     * web view of each launched screen load its page, and destroys each screen that finished; one
     * started for a result hands its result to the screen under it.
     */
    private void playAndroid(Activity activity) throws Exception {
        IntentForResult asked;
        // The for-result queue is drained first, so those intents are known before the started
        // queue below launches their screens.
        while ((asked = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null) {
            askedForResult.add(asked.intent);
        }
        Intent started;
        while ((started = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            JsonObject line = new JsonObject();
            // An implicit intent, such as a browser view, has no component, so its action is
            // printed, while an explicit one prints the short class name; only explicit ones are
            // launched.
            line.addProperty("startActivity", started.getComponent() == null
                    ? started.getAction() : started.getComponent().getShortClassName());
            line.addProperty("data", started.getDataString());
            System.out.println(line);
            if (started.getComponent() != null) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(
                        started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                screens.add(screen);
                // The new screen's page load is played once, right after setup, from the URL its
                // web view last loaded.
                loadPage(screen.get().getWindow().getDecorView());
            }
        }
        // Walking from the top down lets remove(i) leave the indices still to visit unchanged, and
        // a screen's caller at i-1 is still present when its result is handed back.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity screen = screens.get(i).get();
            if (screen.isFinishing()) {
                // remove both tests and consumes the mark, so a result is delivered at most once
                // per intent.
                if (askedForResult.remove(screen.getIntent())) {
                    Activity caller = i == 0 ? activity : screens.get(i - 1).get();
                    Shadows.shadowOf(caller).receiveResult(screen.getIntent(),
                            Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
                }
                screens.remove(i).pause().stop().destroy();
            }
        }
    }

    /** The web view's part: the page it was given starts and finishes loading. */
    private static void loadPage(View view) {
        // Searches the view tree depth first and plays page events on every web view found, not
        // just the first.
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = Shadows.shadowOf(webView).getLastLoadedUrl();
            WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
            if (url != null && client != null) {
                // Started before finished, the order a client sees in a real load; the favicon is
                // null.
                client.onPageStarted(webView, url, null);
                client.onPageFinished(webView, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadPage(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
