// Stand-in for Google Play Billing's Purchase (billing 4.x API; the billing client talks only to the Play Store app,
// which is not here; see BillingClient): a paid purchase, made only when a test asked for one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class AccountIdentifiers {
        private final String obfuscatedAccountId;
        private final String obfuscatedProfileId;

        AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }

        public String getObfuscatedProfileId() {
            return obfuscatedProfileId;
        }
    }

    private final String orderId;
    private final String packageName;
    final SkuDetails sku;
    private final String purchaseToken;
    private final long purchaseTime;
    private final AccountIdentifiers accountIdentifiers;
    boolean acknowledged;

    Purchase(String orderId, String packageName, SkuDetails sku, String purchaseToken, long purchaseTime,
             AccountIdentifiers accountIdentifiers) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.accountIdentifiers = accountIdentifiers;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku.sku));
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Play signs the purchase data with the app's key; no such key is here. */
    public String getSignature() {
        return "";
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("packageName", packageName).put("productId", sku.sku)
                    .put("purchaseTime", purchaseTime).put("purchaseState", getPurchaseState() == PurchaseState.PURCHASED ? 0 : 4) // Play's purchase data: 0 = purchased, 4 = pending
                    .put("purchaseToken", purchaseToken).put("acknowledged", acknowledged)
                    .put("obfuscatedAccountId", accountIdentifiers.obfuscatedAccountId)
                    .put("obfuscatedProfileId", accountIdentifiers.obfuscatedProfileId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
