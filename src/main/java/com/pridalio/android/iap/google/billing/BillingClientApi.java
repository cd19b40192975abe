package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * 커스텀 BillingClient이다.
 */
public interface BillingClientApi {

    /**
     * Builder 클래스
     */
    final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The listener may stay null; purchase updates are then not forwarded anywhere.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Always builds GoogleBillingClientImpl, which keeps only the application context of the
         * given context.
         */
        public BillingClientApi build() {
            return new GoogleBillingClientImpl(context, listener);
        }
    }

    /**
     * {@link BillingClientApi}를 설정하기 위한 리스너이다.
     */
    interface SetupListener {

        /**
         * BillingClient 설정이 끝나고 호출되는 함수이다.
         *
         * @param result 설정 결과 값
         */
        void onSetupFinished(BillingResult result);
    }

    /**
     * 구매 성공한 아이템을 얻은 프록시 인터페이스이다.
     */
    interface PurchasesListener {

        /**
         * 구매 성공한 아이템을 얻으면 호출되는 프록시 함수이다.
         *
         * @param result 성공 결과 값
         * @param purchases 성공한 구매 리스트
         */
        void onQueryPurchasesResponse(BillingResult result,
                                      List<Purchase> purchases);
    }

    /**
     * 구글 결제 버전을 반환하는 함수이다.
     *
     * @return 구글 결제 버전 반환
     */
    int getBillingVersion();

    /**
     * Google BillingClient를 설정하는 함수이다.
     *
     * @param setupListener BillingClient를 설정이 완료되면, 넘어오는 값을 받는다.
     */
    void startSetup(SetupListener setupListener);

    /**
     * BillingClient를 메모리에서 해제한다.
     */
    void dispose();

    /**
     * 구매 업데이트 리스너를 설정한다.
     *
     * @param listener 구매 업데이트를 받을 리스너
     */
    void setListener(PurchasesUpdatedListener listener);

    /**
     * 구매한다.
     */
    void launchPurchaseFlow(final Activity activity,
                            final BillingFlowParams params);

    /**
     * UI thread에서 실행하면 안된다.
     *
     * @param params SKU 요청 정보
     * @return sku 상세 정보를 반환
     */
    List<SkuDetails> querySkuDetails(SkuDetailsParams params)
            throws BillingException, InterruptedException;

    /**
     * sku 정보를 비동기로 가져온다.
     *
     * @param params sku 요청 정보
     * @param listener sku 정보를 비동기로 가져오면 리스너로 정보를 받게 된다.
     */
    void querySkuDetailsAsync(SkuDetailsParams params,
                              SkuDetailsResponseListener listener);

    /**
     * 구매 성공한 아이템을 가져온다.
     *
     * @param skuType {managed-type product}와 {unmanged-type product} 중에 어떤 타입의 아이템을 가져올 것인지 결정한다.
     * @return 구매 성공한 정보 반환
     */
    List<Purchase> queryPurchases(String skuType)
            throws BillingException, InterruptedException;

    /**
     * 구매 성공한 아이템을 비동기로 가져온다.
     *
     * @param skuType {managed-type product}와 {unmanged-type product} 중에 어떤 타입의 아이템을 가져올 것인지 결정한다.
     * @param listener 구매 성공한 아이템을 가져오면 리스너로 정보를 받게 된다.
     */
    void queryPurchasesAsync(String skuType,
                             PurchasesListener listener);

    /**
     * 소비한다.
     *
     * @param params 성공한 구매 아이템이 있는 항목
     */
    void consume(final ConsumeParams params)
            throws BillingException, InterruptedException;

    /**
     * 소비한다.
     *
     * @param params 성공한 구매 아이템이 있는 항목
     * @param listener 성공한 구매 아이템을 소비하면 리스너로 정보를 받게 된다.
     */
    void consumeAsync(final ConsumeParams params,
                      final ConsumeResponseListener listener);

    /**
     * Blocks until the acknowledgement callback, so it must not run on the UI thread. Any failure
     * is thrown as BillingException.
     */
    void acknowledgePurchase(final AcknowledgePurchaseParams params)
            throws BillingException, InterruptedException;

    /**
     * A connection failure or a null client is reported through the listener instead of being
     * thrown.
     */
    void acknowledgePurchaseAsync(final AcknowledgePurchaseParams params,
                                  final AcknowledgePurchaseResponseListener listener);
}
