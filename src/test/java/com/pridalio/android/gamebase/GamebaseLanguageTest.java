/*
 * Checks how Gamebase.initialize loads localized strings, from the bundled file or a network URL,
 * and picks the display language. Tests force the default locale to Korean and set the display
 * language to ja before each initialize. initializeAndLoad then waits until initialize has
 * answered and the language reads ko, so every later lookup sees the strings just applied.
 * tearDown restores the locale captured when the test object was created, since Locale.setDefault
 * is process-wide.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class GamebaseLanguageTest {

    private static final String BANNED_TITLE = "heartbeat_banned_member_title";

    private final Locale locale = Locale.getDefault();
    private Activity activity;
    private GamebaseLanguage language;

    @Before
    public void setUp() throws Exception {
        Locale.setDefault(Locale.KOREA);
        activity = Robolectric.buildActivity(TigerActivity.class).setup().get();
        PlatformServer.start(activity);
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        language = GamebaseCore.getInstance().getLanguage();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Gamebase.initialize, then waits until the strings are loaded and the display language applied. */
    private void initializeAndLoad(String source) throws InterruptedException {
        // A null source selects the FILE type with the bundled default file name; any other value
        // is used as a NETWORK URL.
        language.setGamebaseStringSourceInfoPair(new Pair<>(
                source == null ? GamebaseStringSourceType.FILE : GamebaseStringSourceType.NETWORK,
                source == null ? GamebaseLanguage.DEFAULT_LOCALIZED_JSON_FILE_NAME : source));
        // Starting from ja makes the change to ko observable, so the wait below can tell when the
        // device language has been applied.
        language.setDisplayLanguageCode("ja");
        AtomicBoolean answered = new AtomicBoolean();
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder("swsf-gamebase", "1.0.0", "GG").build(),
                (launchingInfo, exception) -> answered.set(true));
        // Up to 800 rounds of 10 ms, about 8 s. Both the answer and the ko display language must
        // be seen before the asserts that follow can pass.
        for (int i = 0; i < 800 && !(answered.get() && "ko".equals(language.getDisplayLanguageCode())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered.get());
        assertEquals("ko", language.getDisplayLanguageCode());
    }

    @Test
    public void initializeLoadsTheBundledStringsInTheDeviceLanguage() throws Exception {
        initializeAndLoad(null);

        assertEquals("이용 정지 계정", language.getLocalizedStringValue(BANNED_TITLE));
        assertEquals("ko", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
    }

    @Test
    public void aNetworkSourceLoadsFromTheServerAndEachKeyFallsBack() throws Exception {
        initializeAndLoad(ToastSdk.getServerUrl(activity) + "/language/v1/apps/swsf-gamebase");

        language.setDisplayLanguageCode("ja");
        // With ja set, each key is looked up separately. stage_clear has its own ja value,
        // game_over and continue fall back to other languages' values, and an unknown key yields
        // "-".
        assertEquals("ステージクリア", language.getLocalizedStringValue("stage_clear"));
        assertEquals("게임 오버", language.getLocalizedStringValue("game_over"));
        assertEquals("Continue?", language.getLocalizedStringValue("continue"));
        assertEquals("-", language.getLocalizedStringValue("no_such_key"));
        // fr is not taken up as the display language, which stays ko.
        language.setDisplayLanguageCode("fr");
        assertEquals("ko", language.getDisplayLanguageCode());
    }

    @Test
    public void aSourceThatFailsOrTakesTooLongLeavesThePreviousStrings() throws Exception {
        initializeAndLoad(null);
        String korean = language.getLocalizedStringValue(BANNED_TITLE);

        // The URL for an unknown app fails to load, and the strings loaded earlier must stay in
        // place.
        initializeAndLoad(ToastSdk.getServerUrl(activity) + "/language/v1/apps/no-such-app");
        assertEquals(korean, language.getLocalizedStringValue(BANNED_TITLE));

        // A local socket with backlog 1 that the test never reads from or answers leaves the
        // request without a reply until the loader gives up. Try-with-resources closes the socket
        // once that initialize has finished.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            initializeAndLoad("http://127.0.0.1:" + silent.getLocalPort() + "/strings");
        }
        assertEquals(korean, language.getLocalizedStringValue(BANNED_TITLE));
    }
}
