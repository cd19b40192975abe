/*
 * Stand-in for Play Billing 3.x (see BillingClient): the client that BillingClient.Builder builds.
 * The store's state (owned purchases) lives in this process, as the Play Store keeps it on a device.
 * Every answer is posted once to the main thread, as the library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClientImpl extends BillingClient {

    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNextPurchase;
    private static boolean interruptNextPurchase;
    private static int orders;
    private static PurchasesUpdatedListener connected;

    /** The library's version number, which the store client reads by reflection. */
    private int zzk = 3;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    BillingClientImpl(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the store holds a purchase of the SKU, as if it had been bought before. */
    public static synchronized Purchase holdPurchase(String sku, String obfuscatedAccountId,
                                                     String obfuscatedProfileId) throws JSONException {
        return hold(sku, "GPA.3300-" + (++orders), obfuscatedAccountId, obfuscatedProfileId);
    }

    /** Test hook: the store holds a purchase of the SKU redeemed with a promo code: it has no order id. */
    public static synchronized Purchase holdPromoPurchase(String sku) throws JSONException {
        ++orders;
        return hold(sku, null, null, null);
    }

    /**
     * Test hook: a promo code for the SKU is redeemed in the store app while the game runs. The store
     * holds the purchase and tells the client that connected last, with no purchase flow behind it.
     */
    public static Purchase redeemPromoCode(String sku) throws JSONException {
        Purchase purchase = holdPromoPurchase(sku);
        PurchasesUpdatedListener listener;
        synchronized (BillingClientImpl.class) {
            listener = connected;
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result(0, ""), purchases));
        return purchase;
    }

    private static Purchase hold(String sku, String orderId, String obfuscatedAccountId,
                                 String obfuscatedProfileId) throws JSONException {
        JSONObject json = new JSONObject()
                .putOpt("orderId", orderId)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.nameUUIDFromBytes((sku + orders).getBytes()).toString())
                .put("acknowledged", false)
                .putOpt("obfuscatedAccountId", obfuscatedAccountId)
                .putOpt("obfuscatedProfileId", obfuscatedProfileId);
        // The signature is a SHA-256 digest of the JSON, not the RSA signature Google Play gives,
        // so it would not pass a check against an app's public key.
        Purchase purchase = new Purchase(json.toString(), sign(json.toString()));
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    /** Test hook: the next purchase flow ends with the purchase paid instead of cancelled. */
    public static synchronized void payNextPurchase() {
        payNextPurchase = true;
    }

    /** Test hook: the next purchase flow is paid, but the app ends before the store's answer reaches it. */
    public static synchronized void interruptNextPurchase() {
        payNextPurchase = true;
        interruptNextPurchase = true;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        synchronized (BillingClientImpl.class) {
            connected = this.listener;
        }
        // Setup always answers OK here and never calls onBillingServiceDisconnected, unlike the
        // library, which binds to the Play Store's service and can report an error or a dropped
        // connection.
        main.post(() -> listener.onBillingSetupFinished(result(0, "")));
    }

    /**
     * Does nothing here, so the client keeps answering afterwards; in the library, calls after
     * endConnection answer SERVICE_DISCONNECTED.
     */
    @Override
    public void endConnection() {
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        main.post(() -> {
            Purchase purchase = null;
            synchronized (BillingClientImpl.class) {
                if (payNextPurchase) {
                    payNextPurchase = false;
                    try {
                        purchase = holdPurchase(params.skuDetails.getSku(),
                                params.obfuscatedAccountId, params.obfuscatedProfileId);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                if (interruptNextPurchase) {
                    interruptNextPurchase = false;
                    return;
                }
            }
            if (listener != null) {
                if (purchase != null) {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    listener.onPurchasesUpdated(result(0, ""), purchases);
                } else {
                    listener.onPurchasesUpdated(result(1, "User canceled."), null);
                }
            }
        });
        // The activity is ignored and no purchase screen is shown; the flow's outcome comes only
        // from the test hooks above.
        return result(0, "");
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        main.post(() -> {
            List<SkuDetails> details = new ArrayList<>();
            try {
                for (JSONObject sku : catalogue()) {
                    if (sku.getString("type").equals(params.getSkuType())
                            && params.getSkusList().contains(sku.getString("productId"))) {
                        details.add(new SkuDetails(sku.toString()));
                    }
                }
            } catch (JSONException e) {
                listener.onSkuDetailsResponse(result(6, e.getMessage()), null);
                return;
            }
            listener.onSkuDetailsResponse(result(0, ""), details);
        });
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClientImpl.class) {
            for (Purchase purchase : owned.values()) {
                if (skuType.equals(typeOf(purchase.getSku()))) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(result(0, ""), purchases);
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        main.post(() -> {
            boolean removed;
            synchronized (BillingClientImpl.class) {
                removed = owned.remove(params.getPurchaseToken()) != null;
            }
            listener.onConsumeResponse(removed ? result(0, "") : result(8, "Item not owned."),
                    params.getPurchaseToken());
        });
    }

    @Override
    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        main.post(() -> {
            BillingResult answer = result(8, "Item not owned.");
            synchronized (BillingClientImpl.class) {
                Purchase purchase = owned.get(params.getPurchaseToken());
                if (purchase != null) {
                    try {
                        String json = new JSONObject(purchase.getOriginalJson())
                                .put("acknowledged", true).toString();
                        owned.put(params.getPurchaseToken(), new Purchase(json, purchase.getSignature()));
                        answer = result(0, "");
                    } catch (JSONException e) {
                        answer = result(6, e.getMessage());
                    }
                }
            }
            listener.onAcknowledgePurchaseResponse(answer);
        });
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static String typeOf(String sku) {
        for (JSONObject json : catalogue()) {
            if (sku.equals(json.optString("productId"))) {
                return json.optString("type");
            }
        }
        return null;
    }

    /** The store's products, one SkuDetails JSON each, from skus.json beside this class. */
    private static List<JSONObject> catalogue() {
        List<JSONObject> skus = new ArrayList<>();
        try (InputStream in = BillingClientImpl.class.getResourceAsStream("skus.json");
             Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray array = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                skus.add(array.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("skus.json cannot be read", e);
        }
        return skus;
    }

    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
