/*
 * Runs the image-notice flow the way Android would run it. A showImageNotices request makes the
 * game start GamebaseDimmedActivity for a result, and the dim starts one ImageNoticeActivity per
 * notice, also for a result. Each page's WebView navigation then decides clicks, dismissals and
 * hiding for today. Robolectric does not launch started activities, so the helpers build each one
 * from its recorded intent. close hands a finished page's result back to the dim and returns the
 * next page, or null. Replies to the engine collect through GamebaseWebviewPluginTest.send, and
 * the tests check their schemes, handles and error codes.
 */
package com.pridalio.android.gamebase.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseInitProvider;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.activity.GamebaseDimmedActivity;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeActivity;
import com.pridalio.android.gamebase.imagenotice.UrlParser;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GamebaseImageNoticePluginTest {

    private final List<NativeMessage> replies = new ArrayList<>();
    private TigerActivity game;
    private GamebaseDimmedActivity dim;

    @Before
    public void setUp() throws Exception {
        // Unlike the host helper, setUp starts the server, the init provider and the game activity
        // itself, then initializes with the swsf-gamebase app before creating the plugin.
        PlatformServer.start(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        game = Robolectric.buildActivity(TigerActivity.class).setup().get();
        List<Object> initialized = new ArrayList<>();
        Gamebase.initialize(game, GamebaseConfiguration.newBuilder("swsf-gamebase", "1.0.0", "GG").build(),
                (launchingInfo, exception) -> initialized.add(launchingInfo));
        await(() -> !initialized.isEmpty());
        new GamebaseImageNoticePlugin();
    }

    /**
     * Tries at most 500 rounds of 10 ms, about five seconds, idling the main looper each round. It
     * returns quietly on timeout, so a condition that never came true is caught by the caller's
     * next assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void send(String scheme, String jsonData, String extraData) {
        GamebaseWebviewPluginTest.send(replies, scheme, jsonData, extraData);
    }

    /** Shows the notices from the engine and opens, as Android would, the dim and its first page. */
    private ImageNoticeActivity showImageNotices(long timeout) throws InterruptedException {
        // colorA 128 and colorB 255 become the dim's background 0x800000FF: 128 is the alpha byte
        // 0x80 and 255 the blue byte 0xFF. schemeEvent 3 in extraData is the handle that click
        // replies carry.
        send("gamebase://showImageNotices", "{\"colorA\":128,\"colorB\":255,\"timeout\":" + timeout + "}",
                "{\"schemeEvent\":3}");
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        dim = Robolectric.buildActivity(GamebaseDimmedActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
        return nextPage();
    }

    /** The page that the dim started. */
    private ImageNoticeActivity nextPage() {
        // Consumes the dim's next started intent, so every call builds a different page.
        IntentForResult started = shadowOf(dim).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ImageNoticeActivity.class, started.intent).setup().get();
    }

    private static WebView webViewOf(Activity page) {
        return page.findViewById(R.id.view_image_notice_webview);
    }

    private static String loaded(Activity page) {
        return shadowOf(webViewOf(page)).getLastLoadedUrl();
    }

    /** The WebView's part: the page starts loading. */
    private static void start(Activity page) {
        WebView webView = webViewOf(page);
        // Calls onPageStarted as the WebView would. The timeout tests show that a page whose load
        // never starts is closed with code 6901.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, loaded(page), null);
    }

    /** The WebView's part: a link of the page is followed. */
    private static boolean follow(Activity page, String url) {
        WebView webView = webViewOf(page);
        // Returns true when the page's client consumes the link instead of letting the WebView
        // load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Android's part when a page finishes: its result goes to the dim; returns the next page, if any. */
    private ImageNoticeActivity close(ImageNoticeActivity page) {
        // A page must already be finishing before its result is passed on. If the dim starts
        // another page in answer, more notices remain.
        assertTrue(page.isFinishing());
        shadowOf(dim).receiveResult(page.getIntent(), shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        return shadowOf(dim).peekNextStartedActivityForResult() == null ? null : nextPage();
    }

    @Test
    public void showImageNoticesDimsShowsEachPageHandsOnACustomClickAndRepliesOnceAfterTheLast() throws Exception {
        ImageNoticeActivity page = showImageNotices(3000);
        assertEquals(0x800000FF, ((ColorDrawable) dim.findViewById(
                com.pridalio.android.gamebase.base.R.id.activity_dimmed_fullscreen).getBackground()).getColor());
        assertTrue(loaded(page).endsWith("/imagenotice/swsf-gamebase/1001"));
        // The page is started before the click, so the timeout cannot close it while the test
        // runs.
        start(page);

        // A click is consumed and answered at once on the schemeEventImageNotices scheme, with the
        // notice's own link as jsonData; the page stays open.
        assertTrue(follow(page, "gamebase://imagenotice?action=click"));
        assertEquals(1, replies.size());
        assertEquals("gamebase://schemeEventImageNotices", replies.get(0).scheme);
        assertEquals(3, replies.get(0).handle);
        assertEquals("mygame://event/1001", replies.get(0).jsonData);

        // Dismisses each page in turn until the dim starts no further one.
        while (page != null) {
            start(page);
            assertTrue(follow(page, "gamebase://dismiss"));
            page = close(page);
        }
        assertTrue(dim.isFinishing());
        // The last page adds exactly one reply to the click reply: the answer to the show request
        // itself, with no error.
        assertEquals(2, replies.size());
        NativeMessage closed = replies.get(1);
        assertEquals("gamebase://showImageNotices", closed.scheme);
        assertEquals(7, closed.handle);
        assertNull(closed.gamebaseError);
        assertEquals("3", closed.extraData);

        // A close after the notices have already ended sends no further reply.
        send("gamebase://closeImageNotices", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, replies.size());
    }

    @Test
    public void aNoticeHiddenForTodayIsLeftOutOfTheNextShow() throws Exception {
        ImageNoticeActivity page = showImageNotices(3000);
        start(page);
        follow(page, "gamebase://dismiss");
        page = close(page);
        assertTrue(loaded(page).endsWith("/imagenotice/swsf-gamebase/1002"));
        start(page);
        // Hides the second notice, 1002, for today; close returns null because it was the last
        // page.
        follow(page, "gamebase://imagenotice?action=nevershowtoday");
        assertNull(close(page));

        // The next show begins at 1001 again, and closing it ends the show, so 1002 is left out.
        // The two replies are the two shows' answers.
        page = showImageNotices(3000);
        assertTrue(loaded(page).endsWith("/imagenotice/swsf-gamebase/1001"));
        start(page);
        follow(page, "gamebase://dismiss");
        assertNull(close(page));
        assertEquals(2, replies.size());
    }

    @Test
    public void closeImageNoticesClosesThePageAndReplies() throws Exception {
        ImageNoticeActivity page = showImageNotices(3000);
        start(page);
        // Closing while a page is open finishes that page and the dim, and answers the show
        // request once, with no error.
        send("gamebase://closeImageNotices", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(close(page));
        assertTrue(dim.isFinishing());
        assertEquals(1, replies.size());
        assertEquals("gamebase://showImageNotices", replies.get(0).scheme);
        assertNull(replies.get(0).gamebaseError);
    }

    @Test
    public void noticesClosedBeforeTheDimStartsItsFirstPageShowNoPage() throws Exception {
        send("gamebase://showImageNotices", "{\"timeout\":300}", "{\"schemeEvent\":3}");
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // The close is sent after the game recorded the dim's intent but before the dim exists.
        // The dim still starts a page, which is already finishing, and only one reply is sent.
        send("gamebase://closeImageNotices", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        dim = Robolectric.buildActivity(GamebaseDimmedActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
        ImageNoticeActivity page = nextPage();
        assertTrue(page.isFinishing());
        assertNull(close(page));
        assertTrue(dim.isFinishing());
        assertEquals(1, replies.size());
    }

    @Test
    public void aPageThatDoesNotStartWithinTheTimeoutClosesWith6901() throws Exception {
        // With a 200 ms timeout and no page start, the page finishes on its own and the show is
        // answered with code 6901.
        ImageNoticeActivity page = showImageNotices(200);
        await(() -> !replies.isEmpty());
        assertTrue(page.isFinishing());
        assertEquals(6901, new JSONObject(replies.get(0).gamebaseError).getInt("code"));
    }

    @Test
    public void aRotationBeforeThePageStartsLeavesOnlyTheNewPagesTimeoutGuard() throws Exception {
        // With a 300 ms timeout, the page handles the rotation in place and then starts. Waiting a
        // full second afterwards gives no reply and leaves the page open, so no timeout guard from
        // before the rotation closes it.
        ImageNoticeActivity page = showImageNotices(300);
        // Android's part: a rotation that the page handles itself (its configChanges).
        page.onConfigurationChanged(new Configuration(page.getResources().getConfiguration()));
        start(page);
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end || !replies.isEmpty());
        assertTrue(replies.isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void clickLinksMatchInAnyParamOrderAndALinkThatIsNoWellFormedIntentUriIsConsumed() throws Exception {
        Intent shown = showImageNotices(3000).getIntent();
        // Rebuilds the first page with an openUrl click whose scheme does not parse as a
        // well-formed intent URI; the click is still consumed and the page stays open.
        JSONObject info = new JSONObject(shown.getStringExtra("imageNoticeCurrentPageInfo"))
                .put("clickType", "openUrl").put("clickScheme", "intent:#Intent;action=VIEW");
        ImageNoticeActivity page = Robolectric.buildActivity(ImageNoticeActivity.class,
                new Intent(shown).putExtra("imageNoticeCurrentPageInfo", info.toString())).setup().get();
        start(page);
        assertTrue(follow(page, "gamebase://imagenotice?action=click"));
        assertFalse(page.isFinishing());

        // UrlParser equality ignores the order of query parameters, and hashCode agrees with it,
        // as equals requires.
        UrlParser link = new UrlParser("gamebase://imagenotice?action=click&id=1&page=2");
        UrlParser reordered = new UrlParser("gamebase://imagenotice?page=2&id=1&action=click");
        assertEquals(link, reordered);
        assertEquals(link.hashCode(), reordered.hashCode());
    }
}
