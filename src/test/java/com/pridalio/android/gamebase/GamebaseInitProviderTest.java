/*
 * Checks that setting up GamebaseInitProvider as a content provider is enough to boot the SDK,
 * before any activity exists. After that setup the logger is initialized and encrypted preferences
 * round-trip. The first activity built afterwards is also the one GamebaseCore caches. The
 * provider is set up before the activity is built, so the core is already running when the
 * activity starts.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.logger.ToastLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitProviderTest {

    @Test
    public void theSdkBootsAtTheAppStartBeforeAnyActivity() {
        Robolectric.setupContentProvider(GamebaseInitProvider.class);

        assertTrue(ToastLogger.isInitialized());

        PreferencesUtil.putEncryptedString("init_last_user_zone_type", "beta");
        assertEquals("beta", PreferencesUtil.getEncryptedString("init_last_user_zone_type", "real"));
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.pridalio.android.gamebase.preferences", Context.MODE_PRIVATE)
                .getString("init_last_user_zone_type", null);
        // The raw SharedPreferences entry under the same key must not equal the plain value, which
        // shows that putEncryptedString does not store the clear text.
        assertNotEquals("beta", stored);

        TigerActivity activity = Robolectric.buildActivity(TigerActivity.class).setup().get();
        assertSame(activity, GamebaseCore.getInstance().getLastCachedActivity());
    }
}
