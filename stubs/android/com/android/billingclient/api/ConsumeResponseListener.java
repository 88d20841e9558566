// Stand-in for Google Play Billing's ConsumeResponseListener (billing 4.x API; the billing client talks only to the Play Store app, which
// is not here; see BillingClient): the answer of consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
