// Stand-in for Google Play Billing's BillingClientStateListener (billing 4.x API; the billing client talks only to the Play Store app, which
// is not here; see BillingClient): how startConnection answers.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
