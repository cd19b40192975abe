/*
 * Carries optional context for a single log entry; EventLoggerImpl.logParams reads every getter
 * and turns each non-null value into map keys or JSON text. Instances come only from builder(),
 * because the constructor is private. The Builder writes into one LogEvent, and build returns that
 * same object, so a setter called after build still changes the built event.
 */
package com.pridalio.android.iap.google.logging;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;

import java.util.List;

public class LogEvent {

    /**
     * When set, this overrides the productID taken from the purchase, billing purchase,
     * reservation and product.
     */
    private String productId;
    /**
     * Logged as JSON under the "products" key, holding only the type, sequence and id of each
     * entry.
     */
    private List<IapProductDetails> productDetails;

    private IapProduct product;
    /**
     * Logged as JSON under the "invalidProducts" key, holding the same three fields per product.
     */
    private List<IapProduct> products;

    private IapReservation reservation;

    private IapPurchase purchase;
    /**
     * Logged under txtPurchases with only the product id, payment id and original payment id of
     * each purchase.
     */
    private List<IapPurchase> purchases;

    /**
     * The library's own purchase record. Its receipt, purchase state, decoded profile id and
     * decoded developer payload are logged.
     */
    private Purchase billingPurchase;

    private LogEvent() {
    }

    public String getProductId() {
        return productId;
    }

    public IapProduct getProduct() {
        return product;
    }

    public IapReservation getReservation() {
        return reservation;
    }

    public IapPurchase getPurchase() {
        return purchase;
    }

    public Purchase getBillingPurchase() {
        return billingPurchase;
    }

    public List<IapProductDetails> getProductDetails() {
        return productDetails;
    }

    public List<IapProduct> getProducts() {
        return products;
    }

    public List<IapPurchase> getPurchases() {
        return purchases;
    }

    public static Builder builder() {
        return new Builder(new LogEvent());
    }

    public static class Builder {

        private final LogEvent event;

        private Builder(LogEvent event) {
            this.event = event;
        }

        public Builder setProductId(String productId) {
            event.productId = productId;
            return this;
        }

        public Builder setProduct(IapProduct product) {
            event.product = product;
            return this;
        }

        public Builder setReservation(IapReservation reservation) {
            event.reservation = reservation;
            return this;
        }

        public Builder setPurchase(IapPurchase purchase) {
            event.purchase = purchase;
            return this;
        }

        public Builder setBillingPurchase(Purchase purchase) {
            event.billingPurchase = purchase;
            return this;
        }

        public Builder setProductDetails(List<IapProductDetails> products) {
            event.productDetails = products;
            return this;
        }

        public Builder setProducts(List<IapProduct> products) {
            event.products = products;
            return this;
        }

        public Builder setPurchases(List<IapPurchase> purchases) {
            event.purchases = purchases;
            return this;
        }

        public LogEvent build() {
            return event;
        }
    }
}
