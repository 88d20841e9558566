// Stand-in for Google Play Billing's PurchasesResponseListener (billing 4.x API; the billing client talks only to the Play Store app, which
// is not here; see BillingClient): the answer of queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
