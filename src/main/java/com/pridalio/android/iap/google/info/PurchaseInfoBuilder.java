/*
 * Assembles purchase info in two ways. A Parsed builder turns a decoded payload into a
 * ParsedPurchaseInfo, and a Product builder collects type, token and price into a
 * ProductPurchaseInfo. Each static create method seeds only one field. The rest must come from
 * setters before build, or it stays null, or 0 for the price.
 */
package com.pridalio.android.iap.google.info;

import com.pridalio.android.iap.google.GoogleUserSession;
import com.pridalio.android.iap.google.ProductType;
import com.pridalio.android.iap.google.PurchaseData;

public final class PurchaseInfoBuilder {

    /** A reserved purchase from its payload. */
    public static Parsed create(PurchaseData data) {
        return new Parsed(data);
    }

    /** A purchase of the given type; its token comes from setToken. */
    public static Product create(ProductType productType) {
        return new Product().setProductType(productType.getName());
    }

    /** A purchase of the session's user, whose id is the token. */
    public static Product create(GoogleUserSession session) {
        // The token is the plain user id, not the hashed account id.
        return new Product().setToken(session.getUserId());
    }

    public static final class Parsed {
        private final PurchaseData data;
        private String productId;
        private String productType;

        private Parsed(PurchaseData data) {
            this.data = data;
        }

        public Parsed setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Parsed setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Only paymentSeq is read from the payload. The product type comes from setProductType,
         * not from the payload's own productType, and is null if that setter was never called.
         */
        public ParsedPurchaseInfo build() {
            return new ParsedPurchaseInfo(productType, data.getPaymentSeq(), productId);
        }
    }

    /**
     * Each setter returns this so that calls chain, and build makes a new ProductPurchaseInfo from
     * the field values current at that moment, so one builder can produce several.
     */
    public static final class Product {
        private String productType;
        private String token;
        private long priceAmountMicros;
        private String priceCurrencyCode;

        public Product setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Product setToken(String token) {
            this.token = token;
            return this;
        }

        /** The product id is the purchase's own SKU; it is not kept. */
        public Product setProductId(String productId) {
            return this;
        }

        public Product setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Product setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public ProductPurchaseInfo build() {
            return new ProductPurchaseInfo(productType, token, priceAmountMicros, priceCurrencyCode);
        }
    }

    private PurchaseInfoBuilder() {
    }
}
