/*
 * Flattens a log call into one key/value map and hands it to InternalLogger under the view id
 * "toast-iap". The map is built from event data, exception details, user ids, the action and task
 * names, and configuration values. Lists and receipts are written as JSON text, and a JSON failure
 * records the parser's message in place of the value rather than throwing. Null inputs add no
 * keys, except the user fields, which are always present.
 */
package com.pridalio.android.iap.google.logging;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.ObfuscatedProfile;
import com.pridalio.android.iap.google.UserInfo;
import com.pridalio.android.iap.google.util.PromotionUtils;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.internal.InternalLogger;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventLoggerImpl extends EventLogger {

    private final InternalLogger logger;
    private final GoogleBillingClient config;

    EventLoggerImpl(GoogleBillingClient config) {
        // Uses the InternalLogger instance for the configuration's context.
        this(InternalLogger.getInstance(config.getContext()), config);
    }

    /**
     * Lets a caller supply its own InternalLogger instead of the one looked up from the context.
     */
    EventLoggerImpl(InternalLogger logger, GoogleBillingClient config) {
        this.logger = logger;
        this.config = config;
    }

    @Override
    public void logDebug(
            String taskId,
            String function,
            String message,
            UserInfo user
    ) {
        // A null event makes logParams return an empty map, so only the exception, user, action,
        // task and configuration keys are logged.
        logDebug(taskId, function, message, user, null);
    }

    @Override
    public void logDebug(
            String taskId,
            String function,
            String message,
            UserInfo user,
            LogEvent event
    ) {
        log(LogLevel.DEBUG, taskId, function, message, user, null, event);
    }

    @Override
    public void logError(
            String taskId,
            String function,
            String message,
            UserInfo user,
            IapException error
    ) {
        logError(taskId, function, message, user, error, null);
    }

    @Override
    public void logError(
            String taskId,
            String function,
            String message,
            UserInfo user,
            IapException error,
            LogEvent event
    ) {
        log(LogLevel.ERROR, taskId, function, message, user, error, event);
    }

    private void log(
            LogLevel level,
            String taskId,
            String function,
            String message,
            UserInfo user,
            IapException error,
            LogEvent event
    ) {
        String viewId = "toast-iap";
        // The event, exception, user and configuration groups use separate keys, so their merge
        // order changes nothing. Overwrites happen only inside logParams.
        Map<String, Object> params = new HashMap<>(logParams(event));
        params.putAll(exceptionParams(error));
        params.putAll(userParams(user));
        params.put("action", function);
        params.put("task", taskId);
        params.putAll(configParams(config));
        logger.log(viewId, level, message, params);
    }

    /**
     * Adds appKey, the service zone's enum name, storeCode and the billing API version, so every
     * entry carries the same four configuration keys.
     */
    static Map<String, Object> configParams(GoogleBillingClient config) {
        final Map<String, Object> out = new HashMap<>();
        out.put("appKey", config.getAppKey());
        out.put("serviceZone", config.getServiceZone().name());
        out.put("storeCode", config.getStoreCode());
        out.put("billingApiVersion", config.getBillingVersion());
        return out;
    }

    static Map<String, Object> userParams(UserInfo user) {
        final Map<String, Object> out = new HashMap<>();
        String userId = user != null ? user.getUserId() : "";
        String obfuscatedAccountId = user != null ? user.getObfuscatedAccountId() : "";
        out.put("userID", userId);
        out.put("obfuscatedAccountId", obfuscatedAccountId);
        return out;
    }

    /**
     * With no error the map stays empty and no source key is written. Otherwise source is MOBILL
     * or GOOGLE when the result's cause is a MobillException or a BillingException, and SDK for
     * any other cause or none. For example, a cause of BillingException(NO_DATA) gives
     * detailErrorCode 6 and detailErrorMessage "No data.", with source GOOGLE.
     */
    static Map<String, Object> exceptionParams(IapException error) {
        final Map<String, Object> out = new HashMap<>();
        if (error != null) {
            String source;
            IapResult result = error.getResult();
            out.put("errorCode", result.getCode());
            out.put("errorMessage", result.getMessage());
            // Stores the full stack trace of the IapException as text.
            out.put("txtStackTrace", Log.getStackTraceString(error));

            Throwable detailThrowable = result.getCause();
            if (detailThrowable != null) {
                if (detailThrowable instanceof MobillException) {
                    source = "MOBILL";
                    MobillException mobillException = (MobillException) detailThrowable;
                    MobillResult detailResult = mobillException.getResult();

                    out.put("detailErrorCode", detailResult.getCode());
                    out.put("detailErrorMessage",
                            TextUtil.emptyStringIfNull(detailResult.getMessage()));
                } else if (detailThrowable instanceof BillingException) {
                    source = "GOOGLE";
                    BillingException billingException = (BillingException) detailThrowable;
                    BillingResult detailResult = billingException.getResult();

                    out.put("detailErrorCode", detailResult.getResponseCode());
                    out.put("detailErrorMessage",
                            TextUtil.emptyStringIfNull(detailResult.getDebugMessage()));
                } else {
                    source = "SDK";
                }
            } else {
                source = "SDK";
            }

            out.put("source", source);
        }
        return out;
    }

    /**
     * The four maps are merged in order (purchase, billing purchase, reservation, product), so a
     * later one overwrites shared keys such as productID, productType, paymentSeq and isPromotion.
     * An explicit productId then replaces every earlier productID. For example, a purchase for "a"
     * and a product for "b" log productID "b".
     */
    private static Map<String, Object> logParams(LogEvent event) {
        final Map<String, Object> out = new HashMap<>();
        if (event == null) {
            return out;
        }
        out.putAll(purchaseParams(event.getPurchase()));
        out.putAll(billingPurchaseParams(event.getBillingPurchase()));
        out.putAll(reservationParams(event.getReservation()));
        out.putAll(productParams(event.getProduct()));

        final String productId = event.getProductId();
        if (productId != null) {
            out.put("productID", productId);
        }
        // Product details are logged under "products" and the product list under
        // "invalidProducts"; each key is added only when its list is non-null.
        final String productDetailsString = productDetailsJson(event.getProductDetails());
        if (productDetailsString != null) {
            out.put("products", productDetailsString);
        }
        final String productsString = productsJson(event.getProducts());
        if (productsString != null) {
            out.put("invalidProducts", productsString);
        }
        final String purchasesString = purchasesJson(event.getPurchases());
        if (purchasesString != null) {
            out.put("txtPurchases", purchasesString);
        }
        return out;
    }

    /*
    product
     */

    static Map<String, Object> productParams(IapProduct product) {
        final Map<String, Object> out = new HashMap<>();
        if (product != null) {
            String type = product.getProductType();
            out.put("productType", type);
            out.put("productID", product.getProductId());
            out.put("productSeq", product.getProductSequence());
            out.put("productActivated", product.isActivated());
        }
        return out;
    }

    /*
    reservation
     */

    static Map<String, Object> reservationParams(IapReservation reservation) {
        final Map<String, Object> out = new HashMap<>();
        if (reservation != null) {
            String productType = reservation.getProductType();
            String productId = reservation.getProductId();
            String paymentSeq = reservation.getPaymentSeq();

            out.put("productType", productType);
            out.put("productID", productId);
            out.put("paymentSeq", paymentSeq);
            // A null pretty JSON becomes an empty string, so txtReservation is always present when
            // a reservation is given.
            out.put("txtReservation",
                    TextUtil.emptyStringIfNull(reservation.toJsonPrettyString()));
        }
        return out;
    }

    /*
    purchase
     */

    static Map<String, Object> purchaseParams(IapPurchase purchase) {
        final Map<String, Object> out = new HashMap<>();
        if (purchase != null) {
            String productType = purchase.getProductType();
            String productId = purchase.getProductId();
            String productSeq = purchase.getProductSeq();
            String paymentId = purchase.getPaymentId();
            String paymentSeq = purchase.getPaymentSequence();
            boolean isPromotion = PromotionUtils.isPromotion(purchase);

            out.put("productType", productType);
            out.put("productID", productId);
            out.put("productSeq", productSeq);
            // paymentID is forced to an empty string when missing; the other values are stored as
            // returned, null included.
            out.put("paymentID", TextUtil.emptyStringIfNull(paymentId));
            out.put("paymentSeq", paymentSeq);
            out.put("isPromotion", isPromotion);
            out.put("txtPurchase",
                    TextUtil.emptyStringIfNull(purchase.toJsonPrettyString()));
        }
        return out;
    }

    static Map<String, Object> billingPurchaseParams(Purchase purchase) {
        final Map<String, Object> out = new HashMap<>();
        if (purchase != null) {
            boolean isPromotion = PromotionUtils.isPromotion(purchase);

            out.put("productID", purchase.getSku());
            out.put("paymentID", purchase.getOrderId());
            out.put("isPromotion", isPromotion);
            out.put("purchaseState", purchaseStateName(purchase.getPurchaseState()));

            String receipt;
            try {
                // When the original JSON does not parse, the parser's error message is logged in
                // its place.
                JSONObject receiptJson = new JSONObject(purchase.getOriginalJson());
                receipt = receiptJson.toString(2);
            } catch (JSONException e) {
                receipt = e.getMessage();
            }
            out.put("txtReceipt", TextUtil.emptyStringIfNull(receipt));

            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
                // An empty profile id adds no txtProfileId key; otherwise the decoded pretty form
                // is stored, or the raw id when decoding fails.
                if (!TextUtil.isEmpty(obfuscatedProfileId)) {
                    try {
                        obfuscatedProfileId = ObfuscatedProfile.decode(obfuscatedProfileId).toPrettyString();
                    } catch (JSONException | IllegalArgumentException e) {
                        // Keep the raw value when it cannot be decoded.
                    }
                    out.put("txtProfileId", TextUtil.emptyStringIfNull(obfuscatedProfileId));
                }
            }
            String developerPayload = purchase.getDeveloperPayload();
            if (!TextUtils.isEmpty(developerPayload)) {
                try {
                    // The payload is read as Base64 without line wraps that holds a JSON object,
                    // and is logged indented by two. If either step fails, the raw string is
                    // logged.
                    byte[] decoded = Base64.decode(developerPayload, Base64.NO_WRAP);
                    JSONObject decodedPayload = new JSONObject(new String(decoded));
                    developerPayload = decodedPayload.toString(2);
                } catch (IllegalArgumentException | JSONException e) {
                    // Keep the raw value when it cannot be decoded.
                }
                out.put("developerPayload", developerPayload);
            }
        }
        return out;
    }

    /**
     * Maps state code 1 to PURCHASED and 2 to PENDING; every other value, 0 included, is named
     * UNSPECIFIED_STATE.
     */
    private static String purchaseStateName(int state) {
        switch (state) {
            case 2:
                return "PENDING";
            case 1:
                return "PURCHASED";
            default:
                return "UNSPECIFIED_STATE";
        }
    }

    /**
     * A null list returns null, so the caller adds no key, and an empty list returns "[]". putOpt
     * omits null fields, so a purchase without an original payment id has no originalPaymentId
     * entry.
     */
    static String purchasesJson(List<IapPurchase> purchases) {
        String out = null;
        if (purchases != null) {
            try {
                JSONArray array = new JSONArray();
                for (IapPurchase purchase : purchases) {
                    JSONObject object = new JSONObject()
                            .putOpt("productId", purchase.getProductId())
                            .putOpt("paymentId", purchase.getPaymentId())
                            .putOpt("originalPaymentId", purchase.getOriginalPaymentId());
                    array.put(object);
                }
                out = array.toString();
            } catch (JSONException e) {
                out = e.getMessage();
            }
        }
        return out;
    }

    /**
     * Each detail is written through productJson, so only its type, sequence and id appear in the
     * text.
     */
    static String productDetailsJson(List<IapProductDetails> productDetails) {
        String out = null;
        if (productDetails != null) {
            try {
                JSONArray array = new JSONArray();
                for (IapProduct product : productDetails) {
                    JSONObject object = productJson(product);
                    array.put(object);
                }
                out = array.toString();
            } catch (JSONException e) {
                out = e.getMessage();
            }
        }
        return out;
    }

    static String productsJson(List<IapProduct> products) {
        String out = null;
        if (products != null) {
            try {
                JSONArray array = new JSONArray();
                for (IapProduct product : products) {
                    JSONObject object = productJson(product);
                    array.put(object);
                }
                out = array.toString();
            } catch (JSONException e) {
                out = e.getMessage();
            }
        }
        return out;
    }

    /**
     * putOpt skips null values, so a product with no sequence yields an object without productSeq.
     */
    private static JSONObject productJson(IapProduct product) throws JSONException {
        return new JSONObject()
                .putOpt("productType", product.getProductType())
                .putOpt("productSeq", product.getProductSequence())
                .putOpt("productId", product.getProductId());
    }
}
