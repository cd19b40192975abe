package com.pridalio.android.gamebase.toastlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ToastLoggerBridgeTest {

    @Test
    public void initializeWithCallbackStartsTheLoggerFromTheAppSettings() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PlatformServer server = PlatformServer.start(application);
        ToastSdk.initialize(application);
        GamebaseException[] result = {new GamebaseException("test", 0, "no callback")};

        ToastLoggerBridge.INSTANCE.initializeWithCallback(application, error -> {
            result[0] = error;
            return Unit.INSTANCE;
        });
        assertNull(result[0]);

        ToastLoggerBridge.INSTANCE.log(LogLevel.WARN, "from the settings", Collections.emptyMap());
        JSONObject log;
        do {
            log = server.next("/logger/v1/log", 5000);
        } while (!"from the settings".equals(log.getString("body")));
        assertEquals("starwarsstarfighter-logger", log.getString("projectName"));
        assertEquals("REAL", log.getString("serviceZone"));
    }
}
