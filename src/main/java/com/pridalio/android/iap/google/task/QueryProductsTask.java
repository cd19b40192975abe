/*
 * Splits the registered products into those the store can sell and those it cannot. It queries the
 * registered product list, asks billing for SKU details under each supported product type, and
 * merges the answers by SKU. A product is kept only if its SKU has details, its type is supported
 * and it is activated. The pair's first list holds the product details and the second the rejected
 * products; both are logged and recorded.
 */
package com.pridalio.android.iap.google.task;

import android.util.Pair;

import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;
import com.pridalio.android.iap.google.logging.LogEvent;
import com.pridalio.android.iap.google.util.PurchaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 구글 빌링 스토어에 등록되어 있는 상품 정보를 조회하는 작업을 수행하는 클래스
 */
class QueryProductsTask extends GoogleIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {

    QueryProductsTask(GoogleBillingClient client, GoogleUserSession userSession) {
        super(client, "QUERY_PRODUCTS", userSession);
    }

    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        IapLog.d("QueryProductsDetailsTask", "Execute the products details query task.");

        // 1. 등록된 상품 정보 조회
        List<IapProduct> productList = queryProducts();

        // 2. 전체 SKU 상세 정보 리스트 조회
        Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
        // The same full SKU list is sent for every supported type because products are not
        // filtered by type; a SKU returned under several types keeps the details from the last
        // type queried, since put overwrites.
        String[] productTypes = getSupportedProductTypes();
        for (String productType : productTypes) {
            String billingType = PurchaseUtils.toBillingType(productType);

            // Rebuilt on each pass, but its contents do not depend on the type.
            List<String> skuList = new ArrayList<>();
            for (IapProduct product : productList) {
                skuList.add(product.getProductId());
            }

            List<SkuDetails> skuDetailsList = queryProductDetailsList(billingType, skuList);
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        }

        // 3. 스토어에서 구매 가능한 상품의 상세 정보와 구매 불가능한 상품의 리스트 생성
        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();

        // 해당 상품의 SKU 상세 정보가 존재하고, 지원하는 상품 타입이며 활성화된 경우 상품 리스트로 분류
        for (IapProduct product : productList) {
            // Example: a registered product whose SKU got no details from billing, or whose
            // isActivated is false, lands in the invalid list and gets no product details.
            SkuDetails skuDetails = skuDetailsMap.get(product.getProductId());
            if ((skuDetails == null) || !isProductTypeSupported(product.getProductType()) ||
                !product.isActivated()) {
                invalidProductList.add(product);
                continue;
            }

            productDetailsList.add(toProductDetails(product, skuDetails));
        }

        logResult(productDetailsList, invalidProductList);
        return new Pair<>(productDetailsList, invalidProductList);
    }

    private void logResult(List<IapProductDetails> productDetailsList, List<IapProduct> invalidProductList) {
        IapLog.d("QueryProductsDetailsTask", "Product details query was successful.\n" +
            "productDetailsList: " + productDetailsList + "\n" +
            "invalidProductList: " + invalidProductList);

        LogEvent logEvent = LogEvent.builder()
                .setProductDetails(productDetailsList)
                .setProducts(invalidProductList)
                .build();
        // The message counts only the sellable products; the rejected ones travel in the event's
        // products.
        logEventWithRecord("QUERY_PRODUCTS_DETAILS", "Products details query was successful(" +
                productDetailsList.size() + " products).", logEvent);
    }
}
