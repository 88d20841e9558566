// Stand-in for Google Play Billing's SkuDetailsResponseListener (billing 4.x API; the billing client talks only to the Play Store app, which
// is not here; see BillingClient): the answer of querySkuDetailsAsync (list is null on an error).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list);
}
