package com.pridalio.android.iap.google.transaction;

/** What a purchase is verified against: a reservation (ReservedTransaction) or its price and user (UnreservedTransaction). */
public interface Transaction {
}
