package com.pridalio.android.iap.google.task;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;
import com.pridalio.android.iap.google.PurchasePayload;
import com.pridalio.android.iap.google.converter.ProductConverter;
import com.pridalio.android.iap.google.logging.EventLogger;
import com.pridalio.android.iap.google.logging.LogEvent;
import com.pridalio.android.iap.google.transaction.ReservedTransaction;
import com.pridalio.android.iap.google.transaction.ReservedTransactionBuilder;
import com.pridalio.android.iap.google.transaction.Transaction;
import com.pridalio.android.iap.google.transaction.UnreservedTransaction;
import com.pridalio.android.iap.util.IapHelper;
import com.pridalio.android.util.TextUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 구글 인앱 결제 요청의 작업 단위를 나타내는 클래스
 *
 * @see IapTask
 */
abstract class GoogleIapTask<T> extends IapTask<T> {

    private static final String TAG = "GoogleIapTask";

    private final GoogleBillingClient service;
    private final String logTag;
    private final GoogleUserSession userSession;
    private final EventLogger eventLogger;

    /**
     * Builds a logger from the billing client. The other constructor takes a logger directly.
     */
    GoogleIapTask(GoogleBillingClient service, String logTag, GoogleUserSession userSession) {
        this(service, logTag, userSession, EventLogger.create(service));
    }

    GoogleIapTask(GoogleBillingClient service, String logTag, GoogleUserSession userSession, EventLogger eventLogger) {
        this.service = service;
        this.logTag = logTag;
        this.userSession = userSession;
        this.eventLogger = eventLogger;
    }

    /**
     * 구글 결제 서비스가 지원하는 상품 타입인지 확인한다.
     *
     * @param productType 상품 타입
     * @return 지원하면 {@code true}, 지원하지 않으면 {@code false}
     */
    boolean isProductTypeSupported(String productType) {
        return service.isSupportedProductType(productType);
    }

    /**
     * 구글 결제 서비스가 지원하는 상품 타입 목록을 반환한다.
     *
     * @return 지원하는 상품 타입 목록
     */
    String[] getSupportedProductTypes() {
        return service.getSupportedProductTypes();
    }

    /**
     * The activation check runs before the type check. An inactive product is logged with its
     * product record under CHECK_PRODUCT.
     */
    void validateProduct(IapProduct product) throws IapException {
        ensureActivated(product);
        checkProductType(product.getProductType());
    }

    /**
     * An inactive product is always rejected, even when its type is supported.
     */
    private void ensureActivated(IapProduct product) throws IapException {
        if (!product.isActivated()) {
            IapException exception = IapExceptions.newProductNotActivated(product.getProductId());
            logFailureWithRecord("CHECK_PRODUCT", exception, LogEvent.builder().setProduct(product).build());
            throw exception;
        }
    }

    /**
     * 주어진 상품 타입이 구글 결제 서비스가 지원하는 타입인지 확인하고 아닌 경우 예외를 던진다.
     *
     * @param productType 요청을 진행하려는 상품 타입
     * @throws IapException 이 구글 결제 서비스가 지원하지 않는 상품 타입인 경우
     * @see #isProductTypeSupported(String)
     */
    void checkProductType(String productType) throws IapException {
        if (!isProductTypeSupported(productType)) {
            IapException exception = IapExceptions.newProductTypeNotSupported(productType);
            logError("CHECK_PRODUCT", exception);
            throw exception;
        }
    }

    /**
     * 유저 식별자 유효성을 검증하기 위해 {@link #getUserId()} 메소드를 호출한다.
     *
     * @throws IapException 유저 식별자가 등록되어 있지 않은 경우
     * @see #getUserId()
     */
    void checkUserId() throws IapException {
        getUserId();
    }

    /**
     * Rejects only a null session. It does not check whether the session's user id is empty.
     */
    GoogleUserSession getUserSession() throws IapException {
        GoogleUserSession result = userSession;
        if (result == null) {
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            logError("CHECK_USER_ID", exception);
            throw exception;
        }
        return result;
    }

    /**
     * 유저 식별자를 반환한다.
     *
     * @return 유저 식별자
     * @throws IapException 유저 식별자가 등록되어 있지 않은 경우
     */
    String getUserId() throws IapException {
        String userId = findUserId();
        if (TextUtil.isEmpty(userId)) {
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            logError("CHECK_USER_ID", exception);
            throw exception;
        }
        return userId;
    }

    /**
     * Returns null when there is no session, and getUserId treats that the same as an empty id.
     */
    private String findUserId() {
        return (userSession != null) ? userSession.getUserId() : null;
    }

    /**
     * 구글 플레이 결제 서비스(클라이언트) 초기화를 수행한다.
     * <p>
     * 구글 플레이 결제 서비스(클라이언트) 초기화 결과를 콜백 리스너를 통해 지정된 리스너로 전달한다.
     * </p>
     *
     * @param listener 구글 플레이 결제 서비스 초기화 결과를 돌려받을 콜백 리스너
     * @see com.pridalio.android.iap.IapClient.SetupFinishedListener
     */
    void setup(final IapService.SetupFinishedListener listener) {
        service.startSetup(new IapClient.SetupFinishedListener() {

            @Override
            public void onSetupFinished(IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + result);
                    IapException exception = new IapException(result);
                    logError("SETUP", exception);
                }
                listener.onSetupFinished(result);
            }

        });
    }

    /**
     * IAP 서버로부터 상품 목록을 조회하고, 조회한 상품 목록을 반환한다.
     *
     * @return 상품 목록
     * @throws IapException 상품 목록 조회에 실패한 경우
     */
    List<IapProduct> queryProducts() throws IapException {
        try {
            return service.queryProducts();
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product list." + exception);
            logError("QUERY_PRODUCTS", exception);
            throw exception;
        }
    }

    /**
     * IAP 서버로부터 상품을 조회하고, 조회한 상품을 반환한다.
     *
     * @param productId 조회할 상품 아이디
     * @return 상품
     * @throws IapException 상품 조회에 실패한 경우
     */
    IapProduct queryProduct(String productId) throws IapException {
        try {
            return service.queryCachedProduct(productId);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product." + exception);
            logFailureWithRecord("QUERY_PRODUCT", exception, LogEvent.builder().setProductId(productId).build());
            throw exception;
        }
    }

    /**
     * 구글 플레이 결제 서비스로부터 상품에 대한 상세 정보를 조회하고, 조회한 상품 상세 정보를 반환한다.
     *
     * @param product 상품
     * @return 상품 상세 정보
     * @throws IapException 상품 상세 정보 조회에 실패한 경우
     */
    SkuDetails queryProductDetails(IapProduct product) throws IapException {
        // The product's own type is converted to the billing library's type before the lookup.
        try {
            return service.getProductDetail(ProductConverter.toBillingProductType(product.getProductType()),
                    product.getProductId());
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product details list." + exception);
            logError("QUERY_PRODUCT_DETAILS", exception);
            throw exception;
        }
    }

    /**
     * 상품 타입과 상품 아이디 목록으로 구글 플레이 결제 서비스로부터 상품들에 대한 상세 정보를 조회하고,
     * 조회한 상품 상세 정보 목록을 반환한다.
     *
     * @param productType 상품 타입
     * @param productIds  조회할 상품 아이디 목록
     * @return 상품 상세 정보 목록
     * @throws IapException 상품 상세 정보 목록 조회에 실패한 경우
     */
    List<SkuDetails> queryProductDetailsList(String productType, List<String> productIds) throws IapException {
        try {
            return service.getProductDetails(productType, productIds);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product details list." + exception);
            logError("QUERY_PRODUCTS_DETAILS", exception);
            throw exception;
        }
    }

    /**
     * 구글 플레이 결제 서비스로부터 상품에 대한 상세 정보를 조회하고, 조회한 상품 상세 정보를 반환한다.
     * <p>
     * 결제 진행에 필요한 상품 상세 정보를 조회하는 용도로 사용한다.
     * </p>
     *
     * @param productId 상품 아이디
     * @return 상품 상세 정보
     * @throws IapException 상품 또는 상품 상세 정보 조회에 실패한 경우
     */
    IapProductDetails queryProductDetail(String productId) throws IapException {
        IapProduct product = queryProduct(productId);
        SkuDetails details = queryProductDetails(product);
        return toProductDetails(product, details);
    }

    /**
     * 구글 플레이 결제 서비스로부터 구입 내역을 조회하고, 조회한 구글 구입 내역 목록을 반환한다.
     *
     * @param productType 조회할 구입 내역의 상품 타입
     * @return 구글 구입 내역 목록
     * @throws IapException 구글 구입 내역 목록 조회에 실패한 경우
     */
    List<Purchase> queryPurchases(String productType) throws IapException {
        try {
            return service.queryPurchases(productType);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query purchases: " + exception);
            logError("QUERY_PURCHASES", exception);
            throw exception;
        }
    }

    /**
     * 리소스 서버에 구매를 예약하고, 예약 결과를 반환한다.
     *
     * @param product        구매할 상품
     * @param details        구매할 상품에 대한 상세 정보
     * @param payload        구매 요청과 함께 전송되는 개발자 페이로드
     * @param presentedPrice 상품 가격 성격
     * @return 구매 예약 정보
     * @throws IapException 구매 예약을 실패한 경우
     */
    IapReservation reserveProduct(
            IapProduct product,
            SkuDetails details,
            String payload,
            Map<String, String> presentedPrice) throws IapException {
        IapProductDetails productDetails = toProductDetails(product, details);
        return reservePurchase(productDetails, payload, presentedPrice);
    }

    /**
     * 리소스 서버에 구매를 예약하고, 예약 결과를 반환한다.
     *
     * @param productDetails 구매할 상품 상세 정보
     * @param payload        구매 요청과 함께 전송되는 개발자 페이로드
     * @param presentedPrice 상품 가격 성격
     * @return 구매 예약 정보
     * @throws IapException 구매 예약을 실패한 경우
     */
    IapReservation reservePurchase(IapProductDetails productDetails, String payload,
                                   Map<String, String> presentedPrice) throws IapException {
        // The user id is checked outside the try, so a missing id is logged under CHECK_USER_ID,
        // not RESERVE_PURCHASE.
        String userId = getUserId();
        try {
            IapReservation reservation = service.reservePurchase(productDetails, userId, payload, presentedPrice);
            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());
            logEventWithRecord("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    LogEvent.builder().setReservation(reservation).build());
            return reservation;
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to reserve purchase." + exception);
            logFailureWithRecord("RESERVE_PURCHASE", exception,
                    LogEvent.builder().setProduct(productDetails).build());
            throw exception;
        }
    }

    /**
     * 구글 플레이 결제 서비스를 통해 결제 과정을 진행한다.
     *
     * @param activity    결제 과정을 시작할 액티비티
     * @param details     구매할 상품에 대한 정보
     * @param reservation 구매 예약 정보
     * @throws IapException 결제 과정을 시작하지 못한 경우
     */
    void launchPurchaseFlow(Activity activity, SkuDetails details,
                            IapReservation reservation) throws IapException {
        LogEvent event = LogEvent.builder().setReservation(reservation).build();
        logEventWithRecord("LAUNCH_PURCHASE", "Launch purchase flow(" + details.getSku() + ").", event);

        PurchasePayload payload;
        try {
            // The payload carries the reserved product type and payment number. A JSONException
            // here becomes an IAP JSON parsing error.
            payload = PurchasePayload.newBuilder().setProductType(reservation.getProductType())
                    .setPaymentSeq(reservation.getPaymentSeq())
                    .build();
        } catch (JSONException exception) {
            IapException e = IapExceptions.newJsonParsingError(exception);
            logFailureWithRecord("LAUNCH_PURCHASE", e, event);
            throw e;
        }
        // getUserSession throws USER_ID_NOT_REGISTERED if there is no session, after the launch
        // has already been logged.
        ReservedTransaction transaction =
                ReservedTransactionBuilder.newBuilder(payload)
                        .setProductId(reservation.getProductId())
                        .setAccountId(getUserSession().getAccountId())
                        .build();
        service.launchPurchaseFlow(activity, details, transaction);
    }

    /**
     * 구글 플레이 결제 서비스에 구매 확인(acknowledgement)을 요청한다.
     *
     * @param purchase 확인할 구매 내역
     * @throws IapException 구매 확인 처리를 실패한 경우
     */
    void acknowledgePurchase(Purchase purchase) throws IapException {
        LogEvent event = LogEvent.builder().setBillingPurchase(purchase).build();

        try {
            service.acknowledgePurchase(purchase);
            IapLog.d(TAG, "Purchase acknowledgement was successful: " + purchase.getSku());
            logEventWithRecord("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", event);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to acknowledge purchase: " + exception);
            logFailureWithRecord("ACKNOWLEDGE_PURCHASE", exception, event);
            throw exception;
        }
    }

    /**
     * 구매를 진행했음을 리소스 서버에서 확인하도록 반환된 인벤토리 구매 내역과 구매 예약 정보를 서버에 전송하고,
     * 검증 결과를 반환한다.
     *
     * @param purchase    구글에서 반환된 구매 내역
     * @param transaction 구매 예약 정보
     * @return 구입 검증 결과
     * @throws IapException 서버에서 구매 내역을 검증에 실패한 경우
     */
    IapPurchase verifyPurchase(Purchase purchase, Transaction transaction) throws IapException {
        if (transaction instanceof ReservedTransaction) {
            return verifyLegacyPurchase(purchase, (ReservedTransaction) transaction);
        } else if (transaction instanceof UnreservedTransaction) {
            return verifyNewPurchase(purchase, (UnreservedTransaction) transaction);
        } else {
            throw new IllegalStateException("Transaction could not be processed.");
        }
    }

    /**
     * 구매를 진행했음을 리소스 서버에서 확인하도록 반환된 인벤토리 구매 내역과 구매 예약 정보를 서버에 전송하고,
     * 검증 결과를 반환한다.
     *
     * @param purchase    구글에서 반환된 구매 내역
     * @param transaction 구매 예약 정보
     * @return 구입 검증 결과
     * @throws IapException 서버에서 구매 내역을 검증에 실패한 경우
     */
    IapPurchase verifyLegacyPurchase(Purchase purchase, ReservedTransaction transaction) throws IapException {
        LogEvent event = LogEvent.builder().setBillingPurchase(purchase).build();

        String paymentSequence = transaction.getPaymentSeq();
        try {
            IapPurchase verifiedPurchase = service.verifyReservedPurchase(purchase, paymentSequence);
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEventWithRecord("VERIFY_PURCHASE", "Purchase verification was successful.", event);
            return verifiedPurchase;
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to verify purchase: " + exception);
            logFailureWithRecord("VERIFY_PURCHASE", exception, event);
            throw exception;
        }
    }

    /**
     * 새로운 거래 정보를 사용하여 구매를 리소스 서버에서 확인하고, 검증 결과를 반환한다.
     *
     * @param purchase    구글에서 반환된 구매 내역
     * @param transaction 구매 예약 정보
     * @return 구입 검증 결과
     * @throws IapException 서버에서 구매 내역을 검증에 실패한 경우
     */
    IapPurchase verifyNewPurchase(Purchase purchase, UnreservedTransaction transaction) throws IapException {
        LogEvent event = LogEvent.builder().setBillingPurchase(purchase).build();

        // The transaction's micros value is converted before being sent with its currency code.
        float price = IapHelper.priceFloatValueOfMicros(transaction.getPriceMicros());
        String priceCurrencyCode = transaction.getCurrency();
        String accessToken = transaction.getAccessToken();
        try {
            IapPurchase verifiedPurchase = service.verifyUnreservedPurchase(purchase, price, priceCurrencyCode,
                    accessToken);
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEventWithRecord("VERIFY_PURCHASE", "Purchase verification was successful.", event);
            return verifiedPurchase;
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to verify purchase: " + exception);
            logFailureWithRecord("VERIFY_PURCHASE", exception, event);
            throw exception;
        }
    }

    /**
     * 검증이 끝난 구매의 상태를 VERIFY_COMPLETED로 변경하도록 서버에 요청한다.
     *
     * @param purchase 확인할 구매 내역
     * @throws IapException 구매 상태 변경에 실패한 경우
     */
    void changePurchaseStatus(IapPurchase purchase) throws IapException {
        LogEvent event = LogEvent.builder().setPurchase(purchase).build();

        String accessToken = purchase.getAccessToken();
        try {
            service.changePurchaseStatus(accessToken, "VERIFY_COMPLETED");
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());
            logEventWithRecord("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", event);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to change purchase status: " + exception);
            logFailureWithRecord("CHANGE_PURCHASE_STATUS", exception, event);
            // 결과 코드 104는 실패로 처리하지 않는다.
            if (exception.getResult().getCode() == 104) {
                return;
            }
            throw exception;
        }
    }

    /**
     * 구글에서 반환된 구입 내역을 소비 처리하도록 구글 플레이 결제 서비스에 요청한다.
     *
     * @param purchase 구글에서 반환된 구입 내역
     * @throws IapException 구매 내역 소비 처리를 실패한 경우
     */
    void consumePurchase(Purchase purchase) throws IapException {
        LogEvent event = LogEvent.builder().setBillingPurchase(purchase).build();

        try {
            service.consumePurchase(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getSku());
            logEventWithRecord("CONSUME_PURCHASE", "Purchase consumption was successful.", event);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to consume purchase: " + exception);
            logFailureWithRecord("CONSUME_PURCHASE", exception, event);
            throw exception;
        }
    }

    /**
     * IAP 서버로부터 소모성 상품 구입 내역을 조회하고, 조회한 소모성 상품 구입 내역을 반환한다.
     *
     * @return 소모성 상품 구입 내역 목록
     * @throws IapException 소모성 구입 내역 목록 조회에 실패한 경우
     */
    List<IapPurchase> queryConsumablePurchases() throws IapException {
        String userId = getUserId();
        try {
            return service.queryConsumablePurchases(userId);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + exception);
            logError("QUERY_CONSUMABLE_PURCHASES", exception);
            throw exception;
        }
    }

    /**
     * IAP 서버로부터 비소모성 상품 및 정기 결제 상품 활성화 내역을 조회하고, 조회한 활성화 내역 및 구입 내역을
     * 반환한다.
     *
     * @return 비소모성 상품 및 정기 결제 활성화 내역 목록
     * @throws IapException 비소모성 상품 및 정기 결제 활성화 내역 목록 조회에 실패한 경우
     */
    List<IapPurchase> queryActivatedPurchases() throws IapException {
        String userId = getUserId();
        try {
            return service.queryActivatedPurchases(userId);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query activated purchases: " + exception);
            logError("QUERY_ACTIVATED_PURCHASES", exception);
            throw exception;
        }
    }

    /**
     * Zero or negative prices (in micros) are rejected as SERVICE_UNAVAILABLE
     * before conversion. Nothing is logged.
     */
    IapProductDetails toProductDetails(IapProduct product, SkuDetails rawProductDetails)
            throws IapException {
        long priceMicros = rawProductDetails.getPriceAmountMicros();
        if (priceMicros <= 0) {
            throw IapExceptions.SERVICE_UNAVAILABLE;
        }
        return ProductConverter.toProductDetails(product, rawProductDetails);
    }

    void logEvent(String action, String message) {
        eventLogger.logDebug(logTag, action, message, userSession);
    }

    /**
     * Each call returns a new factory bound to this task's billing client and user session.
     */
    ReprocessTaskFactory createReprocessor() {
        return new ReprocessTaskFactory();
    }

    void logEventWithRecord(String action, String message, LogEvent record) {
        eventLogger.logDebug(logTag, action, message, userSession, record);
    }

    /**
     * A null exception message is sent as an empty string.
     */
    private void logError(String action, IapException exception) {
        eventLogger.logError(logTag, action, TextUtil.emptyStringIfNull(exception.getMessage()), userSession, exception);
    }

    void logFailure(String action, String extras, IapException exception) {
        eventLogger.logError(logTag, action, extras, userSession, exception);
    }

    void logFailureWithRecord(String action, IapException exception, LogEvent record) {
        eventLogger
                .logError(logTag, action, TextUtil.emptyStringIfNull(exception.getMessage()), userSession, exception,
                        record);
    }

    /**
     * This is an inner class, so every task it creates reuses the enclosing task's billing client
     * and user session.
     */
    class ReprocessTaskFactory {

        IapTask<List<IapPurchaseResult>> createReprocessTask() {
            return new ReprocessLegacyPurchasesTask(service, "REPROCESS_LEGACY_PURCHASES",
                    userSession);
        }

    }

}
