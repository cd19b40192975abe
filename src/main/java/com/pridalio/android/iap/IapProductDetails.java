/*
 * Adds the store's price and localized texts to a server product while sharing its JSON object, so
 * the inherited getters read exactly what the original IapProduct reads.
 */
package com.pridalio.android.iap;

/**
 * A server product joined with the store's details for it: price, currency and the localized
 * price, title and description.
 */
public class IapProductDetails extends IapProduct {

    /**
     * Price in millionths of the currency unit, as the store reports it: 1990000 means 1.99 in
     * priceCurrencyCode.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String localizedPrice;
    private final String localizedTitle;
    private final String localizedDescription;

    public IapProductDetails(IapProduct product, long priceAmountMicros, String priceCurrencyCode,
                             String localizedPrice, String localizedTitle, String localizedDescription) {
        super(product.json);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
        this.localizedTitle = localizedTitle;
        this.localizedDescription = localizedDescription;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    @Override
    public String toString() {
        // Gives the product JSON, then a space, then the localized price string.
        return super.toString() + " " + localizedPrice;
    }
}
