// Stand-in for Google Play Billing's BillingClient (billing 4.x API). The real client talks only to the Play Store
// app, which is not here. This one connects at once; product details come from the product table, the file named by
// the system property billing.products (default stubs/billing/products.properties: id = type|title|price|currency);
// every purchase flow ends unpaid (USER_CANCELED, no purchase) unless a test called setNextPurchasePaid(true), which
// makes the next flow end with a PURCHASED purchase. Paid purchases stay owned (queryPurchasesAsync) until consumed.
// Listeners are answered on the main thread, as Play's are.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static Map<String, SkuDetails> products;
    private static boolean nextPurchasePaid;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** Tests only: the next purchase flow ends paid (true) or unpaid (false, as every flow does by default). */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private BillingResult disconnected() {
        return connected ? null : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    static synchronized Map<String, SkuDetails> products() {
        if (products != null) return products;
        products = new HashMap<>();
        Properties table = new Properties();
        String file = System.getProperty("billing.products", "stubs/billing/products.properties");
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            table.load(in);
        } catch (IOException e) {
            System.out.println("[billing] no product table: " + e);
        }
        for (String id : table.stringPropertyNames()) {
            String[] f = table.getProperty(id).split("\\|");
            long micros = new BigDecimal(f[2].trim()).movePointRight(6).longValueExact();
            products.put(id, new SkuDetails(id, f[0].trim(), f[1].trim(), micros, f[3].trim()));
        }
        return products;
    }

    private static Purchase ownedPurchase(String token) {
        for (Purchase p : owned) if (p.getPurchaseToken().equals(token)) return p;
        return null;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        answer(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        BillingResult error = disconnected();
        answer(() -> {
            List<Purchase> list = new ArrayList<>();
            if (error == null) for (Purchase p : owned) if (p.sku.type.equals(skuType)) list.add(p);
            responseListener.onQueryPurchasesResponse(error != null ? error : result(BillingResponseCode.OK, ""), list);
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        BillingResult error = disconnected();
        answer(() -> {
            if (error != null) {
                responseListener.onSkuDetailsResponse(error, null);
                return;
            }
            List<SkuDetails> list = new ArrayList<>();
            for (String id : params.skus) {
                SkuDetails d = products().get(id);
                if (d != null && d.type.equals(params.type)) list.add(d);
            }
            responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult error = disconnected();
        if (error != null) return error;
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        SkuDetails sku = params.skuDetails;
        answer(() -> {
            for (Purchase p : owned) {
                if (p.sku.sku.equals(sku.sku)) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned"), null);
                    return;
                }
            }
            if (!paid) {
                System.out.println("[billing] " + sku.sku + ": not paid");
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null);
                return;
            }
            String orderId = "GPA." + UUID.randomUUID();
            Purchase p = new Purchase(orderId, context.getPackageName(), sku, UUID.randomUUID().toString(),
                    System.currentTimeMillis(), new Purchase.AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
            owned.add(p);
            System.out.println("[billing] " + sku.sku + ": paid, order " + orderId);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(p));
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult error = disconnected();
        answer(() -> {
            Purchase p = error == null ? ownedPurchase(params.purchaseToken) : null;
            if (p != null) p.acknowledged = true;
            responseListener.onAcknowledgePurchaseResponse(error != null ? error
                    : p == null ? result(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase") : result(BillingResponseCode.OK, ""));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult error = disconnected();
        answer(() -> {
            Purchase p = error == null ? ownedPurchase(params.purchaseToken) : null;
            if (p != null) owned.remove(p);
            responseListener.onConsumeResponse(error != null ? error
                    : p == null ? result(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase") : result(BillingResponseCode.OK, ""),
                    params.purchaseToken);
        });
    }
}
