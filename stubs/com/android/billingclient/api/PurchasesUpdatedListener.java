package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Google Play Billing purchase callback.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
