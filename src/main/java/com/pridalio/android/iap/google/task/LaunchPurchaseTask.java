/*
 * Starts a purchase for a single product id. It checks the user id, looks up and validates the
 * product, reprocesses an earlier purchase of that product still held by billing, fetches its SKU
 * details, makes a reservation and finally starts the billing purchase flow on the given activity.
 * The order is fixed by the data: the SKU details need the product, the reservation needs both,
 * and the flow launch needs the reservation. Any IapException thrown from these steps ends the
 * call before the flow starts.
 */
package com.pridalio.android.iap.google.task;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;
import com.pridalio.android.iap.util.IapHelper;

import java.util.Map;

/**
 * Google billing 에게 제품 구매를 위해 구매 흐름을 시작하라고 요청하는 일을 수행하는 클래스
 */
class LaunchPurchaseTask extends ReprocessPurchaseTask<Void> {
    private final String productId;
    private final String developerPayload;
    private final Map<String, String> extras;
    /**
     * Activity on which the billing purchase flow is started in the final step.
     */
    private final Activity activity;

    LaunchPurchaseTask(GoogleBillingClient client, Activity activity, GoogleUserSession userSession, String productId,
                              String developerPayload, Map<String, String> extras) {
        super(client, "LAUNCH_PURCHASE", userSession);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @Override
    public Void call() throws IapException {
        IapLog.d("LaunchPurchaseFlowTask", "Execute the purchase flow launching task.\n" +
                        "productId: " + productId + "\n" +
                        "developerPayload: " + developerPayload);

        checkUserId();

        // 1. 상품 조회
        IapProduct product = queryProduct(productId);
        validateProduct(product);

        // 2. 미소비 소비성 상품 또는 해지하지 않은 구독 재처리
        reprocessPreviousPurchase(product);

        // 3. 상품 정보 조회
        SkuDetails skuDetails = queryProductDetails(product);

        // 4. 구매 예약 정보 생성
        IapReservation reservation = reserveProduct(product, skuDetails, developerPayload, extras);

        // 5. 구매 플로우 시작하기
        launchPurchaseFlow(activity, skuDetails, reservation);

        // The task returns null; it produces no purchase result itself, only the launch of the
        // flow.
        IapLog.i("LaunchPurchaseFlowTask", "Purchase flow launching was successful.");
        return null;
    }

    /**
     * Picks the billing SKU type from the product: a consumable is looked up under "inapp", both
     * auto-renewable kinds under "subs", and any other product reprocesses nothing. A failure for
     * a consumable is swallowed so it does not block the new purchase, while a failure for a
     * subscription propagates and aborts the launch.
     */
    void reprocessPreviousPurchase(IapProduct product) throws IapException {
        if (IapHelper.isConsumable(product)) {
            // 미소비 소비성 상품 재처리
            try {
                reprocessPurchase("inapp", product.getProductId());
            } catch (IapException ignore) {
                // do nothing
            }
        } else if (IapHelper.isAutoRenewable(product) || IapHelper.isConsumableAutoRenewable(product)) {
            // 해지하지 않은 구독 재처리
            reprocessPurchase("subs", product.getProductId());
        }
    }
}
