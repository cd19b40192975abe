/*
 * Drives GoogleIapService through setup, product queries, purchase flows and purchase lists, with
 * the store's purchases held in BillingClientImpl's static state and every answer posted to the
 * Robolectric main looper. Each test starts PlatformServer, builds a fresh service and disposes it
 * afterwards. Callbacks are caught in AtomicReferences or the updates list, and await idles the
 * main looper until they arrive. Tests that act for a user call setUp(userId) first, which sets
 * the user and waits for a successful startSetup. Owned purchases outlive any one service, so each
 * test leaves the store with nothing owned.
 */
package com.pridalio.android.iap.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.legacy.LegacyPurchaseDatabase;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The Google store client as the purchase layer drives it, over the billing and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GoogleIapServiceTest {

    /**
     * Collects every list the purchases-updated listener receives (updates::addAll); purchase()
     * clears it before each flow so only that flow's results are counted.
     */
    private final List<IapPurchaseResult> updates = new ArrayList<>();
    private Context context;
    private Activity activity;
    /**
     * Replaced in the interrupted-purchase test; tearDown disposes whichever instance is current
     * at the end.
     */
    private GoogleIapService service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Started before any service is built, so it is running ahead of every setup call the
        // tests make.
        PlatformServer.start(context);
        // setup() takes the activity through create, start and resume, giving the purchase flows
        // and queries a live activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = newService();
    }

    /**
     * Also used to build a second instance that shares the same updates list, app key and zone,
     * which lets a test act as a restarted app.
     */
    private GoogleIapService newService() {
        return new GoogleIapService.Builder(context)
                .setAppKey("iap-app-key")
                .setPurchasesUpdatedListener(updates::addAll)
                .setServiceZone(ServiceZone.REAL)
                .build();
    }

    @After
    public void tearDown() {
        service.dispose();
    }

    /**
     * Polls for up to 10 seconds. Each round idles the main looper so posted store and service
     * callbacks run, then sleeps 5 ms so work on other threads can move on. A condition that is
     * already true returns at once; one that never turns true fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * setUserId comes before startSetup, and the login tests expect purchases reprocessed during
     * setup to carry that user id.
     */
    private void setUp(String userId) throws InterruptedException {
        AtomicReference<IapResult> setup = new AtomicReference<>();
        service.setUserId(userId);
        service.startSetup(setup::set);
        await(() -> setup.get() != null);
        assertTrue(setup.get().isSuccess());
    }

    /**
     * A second client without a listener reads the same static owned map as the service's own
     * client, so the test can see the store directly; queryPurchases answers synchronously, with
     * no looper idling needed.
     */
    private List<Purchase> owned(String skuType) {
        return BillingClient.newBuilder(context).build().queryPurchases(skuType).getPurchasesList();
    }

    private List<IapPurchase> consumables() throws InterruptedException {
        AtomicReference<List<IapPurchase>> answer = new AtomicReference<>();
        // The result code is ignored; a callback that gives a null list leaves await to time out.
        service.queryConsumablePurchases(activity, (result, purchases) -> answer.set(purchases));
        await(() -> answer.get() != null);
        return answer.get();
    }

    private IapPurchaseResult purchase(String productId) throws InterruptedException {
        updates.clear();
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        // await returns on the first delivery, so the size check catches only extra results that
        // arrived in the same looper pass.
        await(() -> !updates.isEmpty());
        assertEquals(1, updates.size());
        return updates.get(0);
    }

    @Test
    public void loginReprocessesOwnedPurchaseOfTheUser() throws Exception {
        // The held purchase has no account or profile id, as if it were bought before this service
        // ran.
        BillingClientImpl.holdPurchase("gold_100", null, null);

        setUp("user-login");

        // The service consumes the purchase after reprocessing it, which empties the store's inapp
        // list.
        await(() -> owned("inapp").isEmpty());
        List<IapPurchase> verified = consumables();
        assertEquals(1, verified.size());
        assertEquals("gold_100", verified.get(0).getProductId());
        assertEquals("user-login", verified.get(0).getUserId());
    }

    @Test
    public void interruptedPurchaseIsVerifiedAgainstItsReservationAtTheNextSetup() throws Exception {
        setUp("user-interrupted");
        // The store records a paid purchase but never calls the listener, so the service gets no
        // update for it.
        BillingClientImpl.interruptNextPurchase();
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gold_100").build());
        await(() -> !owned("inapp").isEmpty());
        // The payment sequence is read back from the profile id that the service put into the
        // flow's parameters.
        String paymentSeq = PurchaseData.parse(owned("inapp").get(0).getAccountIdentifiers()
                .getObfuscatedProfileId()).getPaymentSeq();
        // Disposing and rebuilding acts like an app restart, while the store's static map still
        // holds the unconsumed purchase.
        service.dispose();
        service = newService();

        setUp("user-interrupted");

        await(() -> owned("inapp").isEmpty());
        List<IapPurchase> verified = consumables();
        assertEquals(1, verified.size());
        assertEquals(paymentSeq, verified.get(0).getPaymentSequence());
        assertEquals("user-interrupted", verified.get(0).getUserId());
    }

    @Test
    public void productDetailsJoinStoreAndServerProducts() throws Exception {
        AtomicReference<List<IapProductDetails>> details = new AtomicReference<>();
        List<IapProduct> invalid = new ArrayList<>();
        // Runs without setUp, so no user is set and startSetup is never called before this query.
        service.queryProductDetails(activity, (result, productDetails, invalidProducts) -> {
            invalid.addAll(invalidProducts);
            details.set(productDetails);
        });
        await(() -> details.get() != null);

        assertEquals(2, details.get().size());
        assertEquals("gold_100", details.get().get(0).getProductId());
        // Prices are in micros: 990000 / 1,000,000 = 0.99 in the product's currency.
        assertEquals(990000, details.get().get(0).getPriceAmountMicros());
        assertEquals("vip_monthly", details.get().get(1).getProductId());
        assertEquals("AUTO_RENEWABLE", details.get().get(1).getProductType());
        // The requested products with no matching details come back here, in request order:
        // gold_500, then gem_pack.
        assertEquals(2, invalid.size());
        assertEquals("gold_500", invalid.get(0).getProductId());
        assertEquals("gem_pack", invalid.get(1).getProductId());
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndNothingIsVerified() throws Exception {
        setUp("user-unpaid");

        IapPurchaseResult result = purchase("gold_100");

        // Code 1 is the response code the store sends when a flow ends unpaid (result(1, "User
        // canceled.")), passed on unchanged.
        assertEquals(1, result.getCode());
        assertTrue(consumables().isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedForItsReservationAndConsumed() throws Exception {
        setUp("user-paid");
        // Without this call the flow would end unpaid; with it the store holds the purchase under
        // the account and profile ids that the flow carries.
        BillingClientImpl.payNextPurchase();

        IapPurchaseResult result = purchase("gold_100");

        assertTrue(result.toString(), result.isSuccess());
        assertEquals("gold_100", result.getPurchase().getProductId());
        assertEquals("user-paid", result.getPurchase().getUserId());
        // The consumable was consumed after verification, so the store no longer owns it.
        assertTrue(owned("inapp").isEmpty());
    }

    @Test
    public void consumableAndActivatedPurchasesAnswerTheServerListsOfTheUser() throws Exception {
        setUp("user-lists");
        BillingClientImpl.payNextPurchase();
        assertTrue(purchase("gold_100").isSuccess());
        BillingClientImpl.payNextPurchase();
        assertTrue(purchase("vip_monthly").isSuccess());
        // The subscription stays owned, since it is acknowledged rather than consumed;
        // acknowledgePurchase rewrites its JSON with acknowledged true.
        Purchase subscription = owned("subs").get(0);
        assertTrue(subscription.isAcknowledged());

        AtomicReference<List<IapPurchase>> activated = new AtomicReference<>();
        service.queryActivatedPurchases(activity, (result, purchases) -> activated.set(purchases));
        await(() -> activated.get() != null);

        // Each list holds one purchase: the subscription is activated and gold_100 counts as a
        // consumable.
        assertEquals(1, activated.get().size());
        assertEquals("vip_monthly", activated.get().get(0).getProductId());
        assertEquals(1, consumables().size());
        // Leave the store as other tests expect it.
        BillingClient.newBuilder(context).build().consumeAsync(com.android.billingclient.api.ConsumeParams
                .newBuilder().setPurchaseToken(subscription.getPurchaseToken()).build(), (r, token) -> { });
        // consumeAsync posts its work, so the store empties only once the looper runs it.
        await(() -> owned("subs").isEmpty());
    }

    @Test
    public void legacyPurchaseIsReprocessedAndDeleted() throws Exception {
        // The receipt is Base64-encoded into developerPayload; its userSession.userId names the
        // user who owns the legacy purchase.
        String receipt = new JSONObject().put("userSession", new JSONObject().put("userId", "user-legacy"))
                .put("priceMicros", 990000).put("currency", "USD").toString();
        String purchase = new JSONObject().put("orderId", "GPA.1200-0001").put("productId", "gold_100")
                .put("purchaseToken", "legacy-token").put("purchaseTime", 1500000000000L).put("purchaseState", 0)
                .put("developerPayload", Base64.encodeToString(receipt.getBytes(), Base64.NO_WRAP)).toString();
        // createTable comes before insertPurchase, and the row holds the purchase JSON for
        // user-legacy.
        LegacyPurchaseDatabase database = new LegacyPurchaseDatabase(context);
        database.createTable();
        database.insertPurchase("legacy-1", purchase, "signature", "gold_100", "user-legacy", "GG", "", "0");

        setUp("user-legacy");

        // The row is deleted after reprocessing, and the verified purchase keeps the legacy
        // orderId as its payment id.
        await(() -> database.loadPurchases().isEmpty());
        List<IapPurchase> verified = consumables();
        assertEquals(1, verified.size());
        assertEquals("GPA.1200-0001", verified.get(0).getPaymentId());
    }
}
