package com.pridalio.android.toastgb.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClientImpl;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The IAP layer over the Google store client, as the purchase adapter drives it. */
@RunWith(RobolectricTestRunner.class)
public class ToastGbIapTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlatformServer.start(context);
        ToastSdk.initialize(context);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastCore.getInstance().setUserId("gb-user");
        ToastGbIap.initialize(ToastGbIapConfiguration.newBuilder(context).setAppKey("iap-app-key")
                .setServiceZone(ToastGbServiceZone.REAL).addStore(ToastGbStoreCode.GOOGLE_PLAY_STORE).build());
        await(ToastGbIap::isInitialized);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void productDetailsSplitTheStoreProductsFromTheOthers() throws Exception {
        List<List<ToastGbIapProduct>> lists = new ArrayList<>();
        ToastGbIap.requestProductDetails(activity, "GG", (storeCode, result, products, invalid) -> {
            lists.add(products);
            lists.add(invalid);
        });
        await(() -> !lists.isEmpty());

        assertEquals("gold_100", lists.get(0).get(0).getProductId());
        assertEquals(0.99f, lists.get(0).get(0).getPrice(), 0.001f);
        assertEquals("1002", lists.get(0).get(1).getProductSeq());
        assertEquals(2, lists.get(1).size());
        assertFalse(lists.get(1).get(0).isActive());
    }

    @Test
    public void purchaseAnswersOnceWithTheGamebasePayloadAndRefusesASecondMeanwhile() throws Exception {
        List<ToastGbIapResult> results = new ArrayList<>();
        List<ToastGbIapPurchase> purchases = new ArrayList<>();
        BillingClientImpl.payNextPurchase();
        ToastGbIap.purchase(activity, "GG", ToastGbIapPurchaseFlowParams.newBuilder().setProductId("gold_100")
                .setGamebasePayload("{\"gamebaseProductId\":\"gb.gold\"}").build(), (storeCode, result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        });
        try {
            ToastGbIap.purchase(activity, "GG", ToastGbIapPurchaseFlowParams.newBuilder().setProductId("gold_100")
                    .build(), (storeCode, result, purchase) -> fail("a second purchase was started"));
            fail("no ToastGbInProgressException");
        } catch (ToastGbInProgressException expected) {
        }
        await(() -> !results.isEmpty());

        assertTrue(results.get(0).toString(), results.get(0).isSuccess());
        assertEquals("gb-user", purchases.get(0).getUserId());
        assertEquals("{\"gamebaseProductId\":\"gb.gold\"}", purchases.get(0).getGamebasePayload());

        results.clear();
        ToastGbIap.purchase(activity, "GG", ToastGbIapPurchaseFlowParams.newBuilder().setProductId("gold_100")
                .build(), (storeCode, result, purchase) -> {
            results.add(result);
            assertNull(purchase);
        });
        await(() -> !results.isEmpty());
        assertEquals("unpaid: the store's cancel", 1, results.get(0).getCode());
    }

    @Test
    public void queriesFollowTheUserOfToastCore() throws Exception {
        List<List<ToastGbIapPurchase>> answers = new ArrayList<>();
        ToastCore.getInstance().setUserId("list-user");
        shadowOf(Looper.getMainLooper()).idle();
        BillingClientImpl.payNextPurchase();
        ToastGbIap.purchase(activity, "GG", ToastGbIapPurchaseFlowParams.newBuilder().setProductId("gold_100")
                .build(), (storeCode, result, purchase) -> answers.add(null));
        await(() -> !answers.isEmpty());
        answers.clear();

        ToastGbIap.requestConsumablePurchases(null, "GG", (storeCode, result, purchases) -> answers.add(purchases));
        await(() -> answers.size() == 1);
        ToastCore.getInstance().setUserId("other-user");
        shadowOf(Looper.getMainLooper()).idle();
        ToastGbIap.requestConsumablePurchases(null, "GG", (storeCode, result, purchases) -> answers.add(purchases));
        await(() -> answers.size() == 2);

        assertEquals("list-user", answers.get(0).get(0).getUserId());
        assertEquals(1, answers.get(0).size());
        assertTrue(answers.get(1).isEmpty());
    }
}
