/*
 * Supplies the IapException values the SDK throws: fixed ones for conditions that need no detail,
 * and factories that attach the product id, product type or underlying cause to a message.
 */
package com.pridalio.android.iap;

public final class IapExceptions {

    /**
     * These are shared instances built once at class load, so each throw rethrows the same object
     * and carries no per-call detail.
     */
    public static final IapException USER_ID_NOT_REGISTERED = new IapException(IapResults.USER_ID_NOT_REGISTERED);
    public static final IapException SERVICE_UNAVAILABLE = new IapException(IapResults.SERVICE_UNAVAILABLE);
    public static final IapException PURCHASE_PENDING = new IapException(IapResults.PURCHASE_PENDING);
    public static final IapException NULL_UPDATE_PURCHASES = new IapException(IapResults.NULL_UPDATE_PURCHASES);

    public static IapException newException(IapResult result) {
        return new IapException(result);
    }

    public static IapException newProductNotActivated(String productId) {
        return of(IapResults.PRODUCT_NOT_ACTIVATED, "Product is not activated: " + productId, null);
    }

    public static IapException newProductTypeNotSupported(String productType) {
        return of(IapResults.PRODUCT_TYPE_NOT_SUPPORTED, "Product type is not supported: " + productType, null);
    }

    public static IapException newProductNotRegistered(String productId) {
        return of(IapResults.PRODUCT_NOT_REGISTERED, "Product is not registered: " + productId, null);
    }

    public static IapException newJsonParsingError(Exception e) {
        return of(IapResults.JSON_PARSING_ERROR, "JSON parsing error: " + e.getMessage(), e);
    }

    public static IapException newInterruptedException(InterruptedException e) {
        return of(IapResults.INTERRUPTED, "Interrupted.", e);
    }

    /**
     * Builds a fresh exception on each call; for example, newProductNotActivated("gem") gives code
     * 1006 and the message "Product is not activated: gem".
     */
    private static IapException of(int code, String message, Throwable cause) {
        return new IapException(new IapResult(code, message, cause));
    }

    private IapExceptions() {
    }
}
