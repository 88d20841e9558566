// Stand-in for Google Play Billing's PurchasesUpdatedListener (billing 4.x API; the billing client talks only to the Play Store app, which
// is not here; see BillingClient): the answer of a purchase flow (purchases is null when nothing was bought).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
