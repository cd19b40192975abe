package com.dormedor.starwarsstarfighter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseInitProvider;
import com.pridalio.android.gamebase.plugin.GamebaseLoggerPlugin;
import com.pridalio.android.gamebase.push.GamebasePushInitProvider;
import com.pridalio.android.gamebase.plugin.GamebaseUtilPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseWebviewPlugin;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, as the Android system and the Unity engine would play it: starts the server
 * stand-in and the SDK's content providers, adds a game event handler (printing each event),
 * launches the game's activity, initializes the SDK as the
 * game does (printing the launching or the error), creates the plugins as Unity's scripts do,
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
        Robolectric.setupContentProvider(GamebasePushInitProvider.class);
        Gamebase.addEventHandler(event -> System.out.println(event.toJsonString()));
        TigerActivity activity = Robolectric.buildActivity(TigerActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("{\"activity\":\"" + activity.getClass().getSimpleName()
                + "\",\"finishing\":" + activity.isFinishing()
                + ",\"content\":\"" + content.getChildAt(0).getClass().getSimpleName() + "\"}");

        initialize(activity);

        new GamebaseUtilPlugin();
        new GamebaseWebviewPlugin();
        new GamebaseLoggerPlugin();

        GamebaseListener engine = (json, message) -> System.out.println(message.toJsonString());
        String file = System.getProperty("engine.messages");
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
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            playAndroid(activity);
        }
    }

    /** The game's start of the SDK, with its app id on the platform; waits for the answer. */
    private static void initialize(Activity activity) throws InterruptedException {
        JsonObject line = new JsonObject();
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder("swsf-gamebase", "1.0.0", "GG").build(),
                (launchingInfo, exception) -> line.add("initialize", JsonParser.parseString(
                        exception == null ? launchingInfo.toJsonString() : exception.toString())));
        for (int i = 0; i < 1000 && line.size() == 0; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(line);
    }

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Android's part: launches each screen the app started (a browser intent is printed), and
     * destroys each screen that finished.
     */
    private void playAndroid(Activity activity) throws Exception {
        Intent started;
        while ((started = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            JsonObject line = new JsonObject();
            line.addProperty("startActivity", started.getComponent() == null
                    ? started.getAction() : started.getComponent().getShortClassName());
            line.addProperty("data", started.getDataString());
            System.out.println(line);
            if (started.getComponent() != null) {
                screens.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup());
            }
        }
        screens.removeIf(screen -> {
            if (!screen.get().isFinishing()) {
                return false;
            }
            screen.pause().stop().destroy();
            return true;
        });
    }
}
