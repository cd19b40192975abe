/*
 * Drives Gamebase.initialize against the local PlatformServer. One test checks the LaunchingInfo
 * it answers and its hand-off to registered components; the other checks that an unknown app id is
 * refused. Each test calls the initialize helper, which records both callback arguments side by
 * side and pumps the Robolectric main looper until an answer lands. The assertions then read index
 * 0 of both lists.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.internal.GamebaseComponent;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitializeTest {

    private Activity activity;
    /**
     * Filled only by the initialize callback together with errors, so index i of each list belongs
     * to the same callback call.
     */
    private final List<LaunchingInfo> answers = new ArrayList<>();
    private final List<GamebaseException> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PlatformServer.start(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        activity = Robolectric.buildActivity(TigerActivity.class).setup().get();
    }

    private void initialize(String appId) throws InterruptedException {
        GamebaseConfiguration configuration = GamebaseConfiguration.newBuilder(appId, "1.0.0", "GG").build();
        Gamebase.initialize(activity, configuration, (launchingInfo, exception) -> {
            answers.add(launchingInfo);
            errors.add(exception);
        });
        // At most 500 rounds of 10 ms, about 5 s, ending early on the first answer. Idling the
        // main looper each round lets work posted to it run under Robolectric. If nothing arrives,
        // answers stays empty and the get(0) that follows throws.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initializeAnswersTheLaunchingAndHandsItToEveryComponent() throws Exception {
        List<LaunchingInfo> heard = new ArrayList<>();
        // Registered before initialize so the component is in place when the launching info is
        // handed out. The assertSame below shows the component receives the very object the
        // callback got.
        GamebaseCore.getInstance().register(new GamebaseComponent() {
            @Override
            public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
                heard.add(launchingInfo);
            }
        });

        initialize("swsf-gamebase");

        assertNull(errors.get(0));
        LaunchingInfo info = answers.get(0);
        assertEquals("GAMEBASE", info.getCsType());
        assertTrue(info.getCsUrl().endsWith("/contact/swsf-gamebase"));
        assertEquals(Locale.getDefault().getLanguage(), info.getDeviceLanguageCodeFromLaunching());
        assertEquals("swsf-internal-report", info.getStability().getAppKey());
        assertEquals("GG", info.getStoreCode());
        assertSame(info, heard.get(0));
        assertTrue(Gamebase.isInitialized());
    }

    @Test
    public void anUnknownAppIdIsRefusedAndLeavesTheSdkUninitialized() throws Exception {
        initialize("no-such-app");

        // A refused app id gives the callback a null LaunchingInfo together with an exception
        // whose code is 404, and the SDK stays uninitialized.
        assertNull(answers.get(0));
        assertEquals(404, errors.get(0).getCode());
        assertFalse(Gamebase.isInitialized());
    }
}
