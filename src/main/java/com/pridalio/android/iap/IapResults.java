package com.pridalio.android.iap;

public final class IapResults {

    public static final IapResult SUCCESS = new IapResult(0, "Success.", null);
    public static final IapResult PURCHASE_IN_PROGRESS = of(1001, "A purchase is already in progress.");
    static final IapResult USER_ID_NOT_REGISTERED = of(1002, "User ID is not registered.");
    static final IapResult SERVICE_UNAVAILABLE = of(1003, "Service is unavailable.");
    static final IapResult PURCHASE_PENDING = of(1004, "Purchase is pending.");
    static final IapResult NULL_UPDATE_PURCHASES = of(1005, "Updated purchases are null.");
    static final int PRODUCT_NOT_ACTIVATED = 1006;
    static final int PRODUCT_TYPE_NOT_SUPPORTED = 1007;
    static final int JSON_PARSING_ERROR = 1008;
    static final int INTERRUPTED = 1009;
    static final int PRODUCT_NOT_REGISTERED = 1010;
    /** The IAP server could not be reached or gave no readable answer. */
    public static final int NETWORK_ERROR = 1011;

    private static IapResult of(int code, String message) {
        return new IapResult(code, message, null);
    }

    private IapResults() {
    }
}
