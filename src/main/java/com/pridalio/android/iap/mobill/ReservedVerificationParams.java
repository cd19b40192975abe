/*
 * Verification body for a reserved purchase, adding the payment sequence under the key paymentSeq
 * to the shared setters.
 */
package com.pridalio.android.iap.mobill;

/** Verification of a purchase made for a reservation (its payment sequence). */
public class ReservedVerificationParams extends VerificationParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends VerificationParams.Builder<ReservedVerificationParams, Builder> {
        /**
         * Package-private, so newBuilder is the way in from other packages.
         */
        Builder() {
            super(new ReservedVerificationParams());
        }

        public Builder setPaymentSequence(String paymentSequence) {
            return put("paymentSeq", paymentSequence);
        }
    }
}
