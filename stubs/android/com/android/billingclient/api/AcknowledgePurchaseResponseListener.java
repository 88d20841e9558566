// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (billing 4.x API; the billing client talks only to the Play Store app, which
// is not here; see BillingClient): the answer of acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
