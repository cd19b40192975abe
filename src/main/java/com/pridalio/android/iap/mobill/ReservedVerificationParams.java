package com.pridalio.android.iap.mobill;

/** Verification of a purchase made for a reservation (its payment sequence). */
public class ReservedVerificationParams extends VerificationParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ReservedVerificationParams params = new ReservedVerificationParams();

        public Builder setProductId(String productId) {
            params.put("productId", productId);
            return this;
        }

        public Builder setPaymentSequence(String paymentSequence) {
            params.put("paymentSeq", paymentSequence);
            return this;
        }

        public Builder setPurchaseData(String purchaseData) {
            params.put("purchaseData", purchaseData);
            return this;
        }

        public Builder setPurchaseSignature(String purchaseSignature) {
            params.put("purchaseSignature", purchaseSignature);
            return this;
        }

        public ReservedVerificationParams build() {
            return params;
        }
    }
}
