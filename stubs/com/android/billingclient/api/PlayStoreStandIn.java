package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Store behind Google Play Billing (not part of the real library). It holds
 * the catalogue configured for the app (a lifetime in-app product and a monthly subscription whose
 * introductory offer halves the first month) and the purchases the account owns. Nothing is owned
 * until a test calls setPurchased; the app itself can never buy.
 */
public final class PlayStoreStandIn {
    static final List<BillingClient> clients = new ArrayList<>();
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    static String lastFlowProductId;

    static {
        addInApp("musickg_lifetime_vip_case1", 9990000L);
        addSubscription("musickg_subs_month", "musickg-subs-month-case1", "musickg-subs-month-case1", 1490000L, 2990000L);
    }

    private PlayStoreStandIn() {
    }

    public static void addInApp(String productId, long priceMicros) {
        catalogue.put(productId, new ProductDetails(productId, BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails(priceMicros, "USD"), null));
    }

    /**
     * A subscription with its base plan's own offer at the full monthly price and one offer that
     * costs introMicros for the first month, then the full price.
     */
    public static void addSubscription(String productId, String basePlanId, String offerId, long introMicros, long priceMicros) {
        ProductDetails.PricingPhase full = new ProductDetails.PricingPhase(priceMicros, "USD", "P1M");
        ProductDetails.PricingPhase intro = new ProductDetails.PricingPhase(introMicros, "USD", "P1M");
        List<ProductDetails.SubscriptionOfferDetails> offers = Arrays.asList(
                new ProductDetails.SubscriptionOfferDetails(basePlanId, null, "token-" + basePlanId, Collections.singletonList(full)),
                new ProductDetails.SubscriptionOfferDetails(basePlanId, offerId, "token-" + basePlanId + "-" + offerId, Arrays.asList(intro, full)));
        catalogue.put(productId, new ProductDetails(productId, BillingClient.ProductType.SUBS, null, offers));
    }

    /**
     * For tests only: the account now owns the product, and every connected client hears of it as
     * the real store reports a completed purchase.
     */
    public static void setPurchased(String productId) {
        Purchase purchase = new Purchase(productId, "purchase-token-" + productId);
        purchases.put(productId, purchase);
        for (BillingClient client : new ArrayList<>(clients)) {
            client.notifyPurchases(Collections.singletonList(purchase));
        }
    }

    /** For tests: forgets every purchase and connection. */
    public static void reset() {
        purchases.clear();
        clients.clear();
        lastFlowProductId = null;
    }

    /** The product of the last purchase flow the app started, which the stand-in declined. */
    public static String getLastFlowProductId() {
        return lastFlowProductId;
    }

    static ProductDetails find(String productId, String productType) {
        ProductDetails details = catalogue.get(productId);
        return details != null && details.getProductType().equals(productType) ? details : null;
    }

    static List<Purchase> owned(String productType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            ProductDetails details = catalogue.get(purchase.getProducts().get(0));
            if (details != null && details.getProductType().equals(productType)) {
                owned.add(purchase);
            }
        }
        return owned;
    }
}
