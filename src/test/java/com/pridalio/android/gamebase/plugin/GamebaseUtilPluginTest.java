/*
 * Robolectric tests send util-plugin envelopes under handle 7 through DelegateManager after a
 * TigerActivity is set up, then check the toasts and alert dialogs Robolectric records. Replies
 * are collected in a list, so each test can prove which schemes answer and which stay silent.
 */
package com.pridalio.android.gamebase.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamebaseUtilPluginTest {

    private final List<NativeMessage> replies = new ArrayList<>();

    @Before
    public void setUp() {
        Robolectric.buildActivity(TigerActivity.class).setup();
        // Constructed only for its side effect; the instance is not kept.
        new GamebaseUtilPlugin();
    }

    private void send(String scheme, String jsonData) {
        String envelope = "{\"scheme\":\"" + scheme + "\",\"handle\":7,\"jsonData\":" + JSONObject.quote(jsonData) + "}";
        DelegateManager.getInstance().request(envelope, (json, message) -> {
            // The callback gets back the exact envelope string that was sent, along with the
            // parsed reply.
            assertEquals(envelope, json);
            replies.add(message);
        });
    }

    @Test
    public void showToastWithTypeShowsShortOrLongToastsOnly() {
        send("gamebase://showToastWithType", "{\"message\":\"short\",\"duration\":0}");
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        send("gamebase://showToastWithType", "{\"message\":\"long\",\"duration\":1}");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // A duration of 2 is neither short (0) nor long (1), so no third toast is shown and the
        // count stays 2; none of the toasts replies.
        send("gamebase://showToastWithType", "{\"message\":\"other\",\"duration\":2}");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void showAlertShowsTitleAndMessageWithoutReply() {
        send("gamebase://showAlert", "{\"title\":\"Title\",\"message\":\"Body\"}");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Title", dialog.getTitle());
        assertEquals("Body", dialog.getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work runs on the main looper before the check that showAlert still sent no
        // reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.isEmpty());
    }

    @Test
    public void showAlertEventRepliesOnceOnClickAndFourOnBadPayload() {
        send("gamebase://showAlertEvent", "{\"title\":\"T\",\"message\":\"M\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No reply comes while the dialog is showing; it comes only after the positive button is
        // clicked and the looper idles, echoing the scheme and handle 7.
        assertTrue(replies.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertEquals("gamebase://showAlertEvent", replies.get(0).scheme);
        assertEquals(7, replies.get(0).handle);
        assertNull(replies.get(0).gamebaseError);

        // A payload that is not JSON is answered at once with error code 4, with no looper idle
        // needed before the count is checked.
        send("gamebase://showAlertEvent", "not json");
        assertEquals(2, replies.size());
        assertTrue(replies.get(1).gamebaseError.contains("\"code\":4"));
    }
}
