/*
 * Robolectric tests drive the Gamebase.Purchase API against the server and the billing client,
 * checking both the callbacks and what reaches the server. Each test starts logged in under the
 * APP key, with earlier log and completePurchase uploads drained. Callbacks arrive asynchronously,
 * so answerOf turns one call into its data and keeps its exception in the error field, while
 * reported scans log uploads for one stability code. One test consumes the subscription it bought
 * so that later tests find none held.
 */
package com.pridalio.android.gamebase.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.dormedor.starwarsstarfighter.TigerActivity;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseTestHost;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.data.PurchasableResult;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.purchase.toastiap.GamebasePurchaseInitProvider;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The game's purchase calls (Gamebase.Purchase) after initialize and login. */
@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseTest {

    /** Its launching has the IAP app key and store ids, and its stability reports at level DEBUG. */
    private static final String APP = "swsf-purchase";
    private static final String LOG = "/logger/v1/log";
    private static final String COMPLETE_PURCHASE = "/gamebase/presence/completePurchase";

    private TigerActivity activity;
    private PlatformServer server;
    /**
     * Overwritten by every answerOf call, so a test checks it before making its next call.
     */
    private GamebaseException error;

    @Before
    public void setUp() throws Exception {
        activity = GamebaseTestHost.startInitialized(APP);
        server = PlatformServer.start(activity);
        GamebaseTestHost.login(activity);
        // The || drains log uploads first and then completePurchase uploads, one at a time; a
        // timeout of 0 only takes what is already queued.
        while (server.next(LOG, 0) != null || server.next(COMPLETE_PURCHASE, 0) != null) {
            // requests of earlier tests
        }
    }

    /** Whether the app's internal report logs the stability code soon, skipping its other reports. */
    private boolean reported(String stabilityCode) throws Exception {
        // A one-element array lets the lambda record the match, since captured locals must be
        // effectively final.
        boolean[] seen = {false};
        GamebaseTestHost.waitFor(() -> {
            // Each poll takes one log upload off the queue, so reports from other projects or with
            // other codes are consumed and skipped until a match comes.
            JSONObject log = poll(server, LOG);
            seen[0] = log != null && "swsf-purchase-report".equals(log.optString("projectName"))
                    && log.optString("body").equals(stabilityCode);
            return seen[0];
        });
        return seen[0];
    }

    /** Runs the call and waits for its callback: the data, with the error kept in error. */
    private <T> T answerOf(Consumer<GamebaseDataCallback<T>> call) throws InterruptedException {
        List<Object[]> answers = new ArrayList<>();
        // Only the first answer is used; a call that answered twice would not be noticed here.
        call.accept((data, exception) -> answers.add(new Object[]{data, exception}));
        GamebaseTestHost.waitFor(() -> !answers.isEmpty());
        error = (GamebaseException) answers.get(0)[1];
        // The cast is unchecked, so a wrong T fails only where the data is used.
        @SuppressWarnings("unchecked") T data = (T) answers.get(0)[0];
        return data;
    }

    private static List<String> gamebaseProductIds(List<PurchasableItem> items) {
        List<String> ids = new ArrayList<>();
        for (PurchasableItem item : items) {
            // Inactive items are marked with " (inactive)", so one list assertion checks both the
            // ids and their active flags.
            ids.add(item.getGamebaseProductId() + (item.isActive() ? "" : " (inactive)"));
        }
        return ids;
    }

    @Test
    public void itemListsJoinTheServerProductsToTheStoreProducts() throws Exception {
        List<PurchasableItem> valid = answerOf(cb -> Gamebase.Purchase.requestItemListPurchasable(activity, cb));
        assertNull(error);
        List<PurchasableItem> all = answerOf(cb -> Gamebase.Purchase.requestItemListAtIAPConsole(activity, cb));
        assertNull(error);

        // requestItemListPurchasable answers only the active products, while
        // requestItemListAtIAPConsole also lists swsf.gold500 as inactive.
        assertEquals(List.of("swsf.gold100", "swsf.vip"), gamebaseProductIds(valid));
        assertEquals("100 Gold", valid.get(0).getItemName());
        assertEquals("gold_100", valid.get(0).getMarketItemId());
        assertEquals(List.of("swsf.gold100", "swsf.vip", "swsf.gold500 (inactive)"), gamebaseProductIds(all));
    }

    @Test
    public void unpaidPurchaseAnswersTheStoresCancelAndTheReportLogsItAndUnknownItemsTheProductError()
            throws Exception {
        // Without payNextPurchase the store does not pay, so the callback gets no receipt and
        // error 4002, whose cause carries the store's code 1.
        assertNull(this.<PurchasableReceipt>answerOf(cb -> Gamebase.Purchase.requestPurchase(activity, 1001L, cb)));
        assertEquals(4002, error.getCode());
        assertEquals("the store's cancel", 1, ((GamebaseException) error.getCause()).getCode());
        assertTrue(reported("GB_IAP_PURCHASE_CANCELED"));

        // Item 9999 and the id swsf.unknown both fail with TOAST_IAP_ERROR_PRODUCT, whether the
        // item is given by number or by product id.
        this.<PurchasableReceipt>answerOf(cb -> Gamebase.Purchase.requestPurchase(activity, 9999L, cb));
        assertEquals(GamebaseError.TOAST_IAP_ERROR_PRODUCT, error.getCode());
        this.<PurchasableReceipt>answerOf(cb -> Gamebase.Purchase.requestPurchase(activity, "swsf.unknown", cb));
        assertEquals(GamebaseError.TOAST_IAP_ERROR_PRODUCT, error.getCode());
    }

    @Test
    public void paidPurchaseAnswersTheReceiptIsCompletedWithTheUserMetaAndASecondMeanwhileIsRefused()
            throws Exception {
        // The user level 7 and channel ch-2 set here must reach both the receipt payload and the
        // completePurchase upload.
        GameUserData userData = new GameUserData(7);
        userData.channelId = "ch-2";
        Gamebase.Analytics.setGameUserData(userData);
        List<Object[]> answers = new ArrayList<>();
        BillingClientImpl.payNextPurchase();
        // The second request is sent before the first is answered; one answer must bring a receipt
        // and any answer without one must carry error 4003, checked in whichever order they
        // arrive.
        for (int i = 0; i < 2; i++) {
            Gamebase.Purchase.requestPurchase(activity, "swsf.gold100",
                    (receipt, exception) -> answers.add(new Object[]{receipt, exception}));
        }
        GamebaseTestHost.waitFor(() -> answers.size() == 2);

        PurchasableReceipt receipt = null;
        for (Object[] answer : answers) {
            if (answer[0] != null) {
                receipt = (PurchasableReceipt) answer[0];
            } else {
                assertEquals(4003, ((GamebaseException) answer[1]).getCode());
            }
        }
        assertNotNull(receipt);
        assertEquals("swsf.gold100", receipt.getGamebaseProductId());
        assertEquals("gold_100", receipt.getMarketItemId());
        assertEquals(Gamebase.getUserID(), receipt.getUserId());
        JSONObject userInfo = new JSONObject(receipt.getPayload()).getJSONObject("userInfo");
        assertEquals("ch-2", userInfo.getJSONObject("userMetaData").getString("channelId"));

        // The completion upload's paySeq must match the receipt's payment seq, and its user meta
        // must carry the level 7 set above.
        JSONObject completed = server.next(COMPLETE_PURCHASE, 5000).getJSONObject("payload");
        assertEquals(receipt.getPaymentSeq(), completed.getString("paySeq"));
        assertEquals(7, completed.getJSONObject("userMetaData").getInt("userLevel"));
        assertTrue(reported("GB_IAP_PURCHASE_SUCCESS"));
        assertTrue(reported("GB_TAA_PURCHASE_COMPLETE_SUCCESS"));
    }

    @Test
    public void unconsumedAndActivatedPurchasesAnswerTheStoresReceipts() throws Exception {
        BillingClientImpl.payNextPurchase();
        // Each purchase gets its own payNextPurchase; gold must then show in the unconsumed list
        // and vip among the activated purchases.
        PurchasableReceipt gold = answerOf(cb -> Gamebase.Purchase.requestPurchase(activity, 1001L, cb));
        BillingClientImpl.payNextPurchase();
        PurchasableReceipt vip = answerOf(cb -> Gamebase.Purchase.requestPurchase(activity, "swsf.vip", cb));

        List<PurchasableReceipt> unconsumed = answerOf(cb -> Gamebase.Purchase.requestItemListOfNotConsumed(activity, cb));
        assertNull(error);
        List<PurchasableReceipt> activated = answerOf(cb -> Gamebase.Purchase.requestActivatedPurchases(activity, cb));
        assertNull(error);

        assertTrue(paymentSeqs(unconsumed).contains(gold.getPaymentSeq()));
        assertTrue(paymentSeqs(activated).contains(vip.getPaymentSeq()));
        // Leave the store as other tests expect it: no subscription held.
        BillingClient store = BillingClient.newBuilder(activity).build();
        for (Purchase held : store.queryPurchases("subs").getPurchasesList()) {
            store.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(held.getPurchaseToken()).build(), (r, t) -> { });
        }
        GamebaseTestHost.waitFor(() -> store.queryPurchases("subs").getPurchasesList().isEmpty());
    }

    private static List<String> paymentSeqs(List<PurchasableReceipt> receipts) {
        List<String> seqs = new ArrayList<>();
        for (PurchasableReceipt receipt : receipts) {
            seqs.add(receipt.getPaymentSeq());
        }
        return seqs;
    }

    @Test
    public void beforeInitializeItIsNotInitializedAndBeforeLoginNotLoggedIn() throws Exception {
        // startActivated gives an activity without initialize, so the call fails with
        // NOT_INITIALIZED; after initialize but before login it fails with NOT_LOGGED_IN.
        activity = GamebaseTestHost.startActivated();
        this.<PurchasableRetryTransactionResult>answerOf(cb -> Gamebase.Purchase.requestRetryTransaction(activity, cb));
        assertEquals(GamebaseError.NOT_INITIALIZED, error.getCode());

        GamebaseTestHost.initialize(activity, APP);
        this.<PurchasableRetryTransactionResult>answerOf(cb -> Gamebase.Purchase.requestRetryTransaction(activity, cb));
        assertEquals(GamebaseError.NOT_LOGGED_IN, error.getCode());
    }

    @Test
    public void retryTransactionAnswersEmptyLists() throws Exception {
        PurchasableRetryTransactionResult result = answerOf(cb -> Gamebase.Purchase.requestRetryTransaction(activity, cb));

        assertNull(error);
        assertTrue(result.getSuccessList().isEmpty());
        assertTrue(result.getFailList().isEmpty());
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesTheConsumablePurchasesAndTellsThePromoReceipt() throws Exception {
        // Set up before the PURCHASES_UPDATED broadcast, which must lead to the consumable query
        // and the purchaseUpdated event.
        Robolectric.setupContentProvider(GamebasePurchaseInitProvider.class);
        String consumable = "/iap/v1/apps/swsf-iap/purchases/consumable";
        // Earlier consumable queries are drained so the wait below sees the one this broadcast
        // causes.
        while (server.next(consumable, 0) != null) {
        }
        List<GamebaseEventMessage> events = new ArrayList<>();
        Gamebase.addEventHandler(events::add);
        // The promo purchase of gold_100 held in the store is what the purchaseUpdated event must
        // report as a Promo receipt.
        BillingClientImpl.holdPromoPurchase("gold_100");

        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        JSONObject[] query = {null};
        // The assignment inside the condition keeps the polled query, since each poll removes it
        // from the server's queue.
        GamebaseTestHost.waitFor(() -> (query[0] = poll(server, consumable)) != null);
        GamebaseTestHost.waitFor(() -> !events.isEmpty());

        assertNotNull(query[0]);
        assertEquals(Gamebase.getUserID(), query[0].getString("userId"));
        assertEquals("purchaseUpdated", events.get(0).getCategory());
        JSONObject receipt = new JSONObject(events.get(0).getData());
        assertEquals("Promo", receipt.getString("purchaseType"));
        assertEquals("gold_100", receipt.getString("marketItemId"));
    }

    @Test
    public void purchaseTheStoreReportsWithNoRequestReachesTheGamesUpdateListener() throws Exception {
        List<PurchasableResult> updates = new ArrayList<>();
        Gamebase.Purchase.setPurchaseUpdateListener((storeCode, result) -> updates.add(result));
        // Queued after the store's login, which reprocesses every purchase held at that time.
        this.<List<PurchasableReceipt>>answerOf(cb -> Gamebase.Purchase.requestItemListOfNotConsumed(activity, cb));

        // The redeemed promo purchase must reach the listener without any requestPurchase, with a
        // receipt for gold_100 and the current user.
        BillingClientImpl.redeemPromoCode("gold_100");
        GamebaseTestHost.waitFor(() -> !updates.isEmpty());

        assertTrue(updates.get(0).toString(), updates.get(0).isSuccess());
        assertEquals("gold_100", updates.get(0).getReceipt().getMarketItemId());
        assertEquals(Gamebase.getUserID(), updates.get(0).getReceipt().getUserId());
    }

    /**
     * Turns the checked InterruptedException into an unchecked one so server.next can be called
     * inside waitFor conditions.
     */
    private static JSONObject poll(PlatformServer server, String path) {
        try {
            return server.next(path, 0);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
