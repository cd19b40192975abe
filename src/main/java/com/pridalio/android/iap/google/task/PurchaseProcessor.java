/*
 * Turns one billing Purchase into an IapPurchase for the tasks that process purchases.
 * processPurchase takes its purchase data from the transaction passed in, or else from data cached
 * in the purchase's account identifiers, or else from a legacy or fallback source, or else from a
 * new record built from the product details. It then checks the product type and the pending
 * state, acknowledges the purchase if needed, verifies it and, for a consumable, updates its
 * status and consumes it. The resolve helpers return null to mean "try the next source"; failures
 * during processing are thrown as IapException.
 */
package com.pridalio.android.iap.google.task;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;
import com.pridalio.android.iap.google.ProductType;
import com.pridalio.android.iap.google.PurchaseData;
import com.pridalio.android.iap.google.logging.LogEvent;
import com.pridalio.android.iap.google.legacy.FallbackPurchaseSource;
import com.pridalio.android.iap.google.source.PurchaseSourceResolver;
import com.pridalio.android.iap.google.source.ProductSource;
import com.pridalio.android.iap.google.source.PurchaseSource;
import com.pridalio.android.iap.google.source.ReceiptSource;
import com.pridalio.android.iap.google.info.ParsedPurchaseInfo;
import com.pridalio.android.iap.google.info.ProductPurchaseInfo;
import com.pridalio.android.iap.google.info.PurchaseInfo;
import com.pridalio.android.iap.google.info.PurchaseInfoBuilder;
import com.pridalio.android.iap.google.util.PurchaseUtils;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;

/**
 * 구글 빌링 구매 정보를 검증, 승인, 소비 처리하는 작업의 기반 클래스
 */
abstract class PurchaseProcessor<T> extends GoogleIapTask<T> {

    PurchaseProcessor(GoogleBillingClient client, String taskId, GoogleUserSession userSession) {
        super(client, taskId, userSession);
    }

    /**
     * transaction may be null, in which case the data is resolved from the purchase itself.
     */
    IapPurchase processPurchase(Purchase purchase, PurchaseInfo transaction) throws IapException {
        // 1. 구매 데이터 검증 준비
        PurchaseInfo purchaseInfo = transaction;
        if (purchaseInfo == null) {
            purchaseInfo = resolvePurchaseData(purchase);
        }

        // 2. 유효 상품 타입 검증
        String purchaseProductType = purchaseInfo.getProductType();
        // The match is case-insensitive, so a type of "consumable" or "Consumable" also counts as
        // consumable.
        boolean consumable = "CONSUMABLE".equalsIgnoreCase(purchaseProductType);
        checkProductType(purchaseProductType);

        // 3. 보류 여부 검사
        verifyNotPending(purchase);

        // 4. 구매 승인
        if (!purchase.isAcknowledged()) {
            // A failed acknowledgement is ignored so verification still runs; because
            // isAcknowledged is checked on each call, a later processPurchase of the same purchase
            // tries again.
            try {
                acknowledgePurchase(purchase);
            } catch (IapException ignore) {
                // do nothing
            }
        }

        // 5. 구매 결과 검증
        IapPurchase iapPurchase;
        // When verification fails with code 105 on a consumable, the purchase is still consumed
        // before the exception is rethrown; other codes, and non-consumables, leave the purchase
        // unconsumed.
        try {
            iapPurchase = verifyPurchase(purchase, purchaseInfo);
        } catch (IapException e) {
            // 결과 코드 105 인 소비성 상품은 소비 처리
            if (e.getResult().getCode() == 105 && consumable) {
                consumePurchase(purchase);
            }
            throw e;
        }

        // 6. 처리 중 상태 업데이트
        if (consumable) {
            // Status is changed before consuming, so if consuming throws, the status has already
            // been updated; a non-consumable returns right after verification and is never
            // consumed here.
            changePurchaseStatus(iapPurchase);
            consumePurchase(purchase);
        }

        return iapPurchase;
    }

    /**
     * Runs before acknowledgement and verification, so a purchase that PurchaseUtils does not
     * judge purchased is never acknowledged or consumed; it is recorded and rejected with
     * PURCHASE_PENDING.
     */
    private void verifyNotPending(Purchase purchase) throws IapException {
        // 보류 여부 검사
        if (!PurchaseUtils.isPurchased(purchase)) {
            IapException exception = IapExceptions.PURCHASE_PENDING;
            LogEvent logEvent = LogEvent.builder()
                .setBillingPurchase(purchase)
                .build();
            logFailureWithRecord("PROCESS_PURCHASE", exception, logEvent);
            throw exception;
        }
    }

    /**
     * Tries the sources in order and stops at the first non-null one: cached data, then a legacy
     * or fallback source, then new data built from the product details queried by SKU.
     */
    PurchaseInfo resolvePurchaseData(Purchase purchase) throws IapException {
        // 1. 캐시된 구매 데이터 추출
        PurchaseInfo purchaseInfo = parseCachedPurchase(purchase);

        // 2. 기존 데이터 검증 프로세스 조회
        if (purchaseInfo == null) {
            // verifyLegacyPurchase returns null for a source type it does not handle, which also
            // falls through to the last step.
            PurchaseSource source = findPurchaseFallback(purchase);
            if (source != null) {

                // 3. 기존 데이터 검증 프로세스 수행
                purchaseInfo = verifyLegacyPurchase(purchase, source);
            }
        }

        // 4. 신청 데이터 생성
        if (purchaseInfo == null) {
            purchaseInfo = createProductPurchase(queryProductDetail(purchase.getSku()));
        }
        return purchaseInfo;
    }

    /**
     * Returns null, meaning "try the next source", when the account identifiers are absent, when
     * either id is empty, or when the profile id fails to parse; a parse failure is logged and
     * recorded but not thrown.
     */
    ParsedPurchaseInfo parseCachedPurchase(Purchase purchase) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return null;
        }

        // The obfuscated account id is the flow's account, and the profile id is the purchase data,
        // which carries the reserved product type.
        String accountId = accountIdentifiers.getObfuscatedAccountId();
        String purchaseData = accountIdentifiers.getObfuscatedProfileId();
        if (TextUtil.isEmpty(accountId) || TextUtil.isEmpty(purchaseData)) {
            return null;
        }

        PurchaseData data;
        try {
            data = PurchaseData.parse(purchaseData);
        } catch (JSONException | IllegalArgumentException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            LogEvent logEvent = LogEvent.builder()
                .setBillingPurchase(purchase)
                .build();
            logFailureWithRecord("PROCESS_PURCHASE", exception, logEvent);
            return null;
        }

        // The product id comes from the purchase's SKU, not from the stored data, while the
        // product type comes from the parsed data.
        return PurchaseInfoBuilder.create(data)
            .setProductId(purchase.getSku())
            .setProductType(data.getProductType())
            .build();
    }

    /**
     * Dispatches on the source's runtime type: a receipt source is converted from its receipt and
     * signature, a product source gets a new record with token and price, and any other type
     * yields null.
     */
    PurchaseInfo verifyLegacyPurchase(Purchase purchase, PurchaseSource source) throws IapException {
        if (source instanceof ReceiptSource) {
            return convertPurchaseInfo(purchase, (ReceiptSource) source);
        } else if (source instanceof ProductSource) {
            return verifyNewPurchase(purchase, (ProductSource) source);
        }
        return null;
    }

    /**
     * Unlike parseCachedPurchase, a JSON failure here is logged and thrown, which ends
     * processPurchase for this purchase.
     */
    ParsedPurchaseInfo convertPurchaseInfo(Purchase purchase, ReceiptSource source) throws IapException {
        PurchaseData data;
        try {
            data = PurchaseData.builder()
                .setReceipt(source.getReceipt())
                .setSignature(source.getSignature())
                .build();
        } catch (JSONException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            LogEvent logEvent = LogEvent.builder()
                .setBillingPurchase(purchase)
                .build();
            logFailureWithRecord("PROCESS_PURCHASE", exception, logEvent);
            throw exception;
        }

        ProductType productType = ProductType.fromString(source.getProductType());

        return PurchaseInfoBuilder.create(data)
            .setProductId(purchase.getSku())
            .setProductType(productType.getName())
            .build();
    }

    /**
     * Builds a record from the product source's type, token and price together with the purchase's
     * SKU; nothing is checked against billing here.
     */
    ProductPurchaseInfo verifyNewPurchase(Purchase purchase, ProductSource source) throws IapException {
        return PurchaseInfoBuilder.create(ProductType.fromString(source.getProductType()))
            .setToken(source.getToken())
            .setProductId(purchase.getSku())
            .setPriceAmountMicros(source.getPriceAmountMicros())
            .setPriceCurrencyCode(source.getPriceCurrencyCode())
            .build();
    }

    /**
     * Used when no stored data exists: the record starts from the user session and takes its type,
     * id and price from the store's product details.
     */
    ProductPurchaseInfo createProductPurchase(IapProductDetails productDetails) throws IapException {
        return PurchaseInfoBuilder.create(getUserSession())
            .setProductType(productDetails.getProductType())
            .setProductId(productDetails.getProductId())
            .setPriceAmountMicros(productDetails.getPriceAmountMicros())
            .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
            .build();
    }

    /**
     * Looks the purchase up in PurchaseSourceResolver first, then in FallbackPurchaseSource. If
     * neither knows it, a fallback source is created and priced from the product details queried
     * by SKU, and any IapException from that query propagates out through processPurchase.
     */
    PurchaseSource findPurchaseFallback(Purchase purchase) throws IapException {
        PurchaseSource source = PurchaseSourceResolver.findSource(purchase);
        if (source != null) {
            return source;
        }
        source = FallbackPurchaseSource.findSource(purchase);
        if (source != null) {
            return source;
        }

        IapProductDetails productDetails = queryProductDetail(purchase.getSku());
        return FallbackPurchaseSource.createSource(purchase, productDetails.getPriceAmountMicros(),
            productDetails.getPriceCurrencyCode());
    }
}
