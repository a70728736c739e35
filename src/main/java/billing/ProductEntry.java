package billing;

import com.android.billingclient.api.ProductDetails;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * A configured product with what the store told about it: its details (prices, offers) and, once
 * owned, its purchase token.
 */
public class ProductEntry {
    private final ProductConfig config;
    private ProductDetails productDetails;
    private String purchaseToken;

    public ProductEntry(ProductConfig config) {
        this.config = config;
    }

    public String getProductId() {
        return config.getId();
    }

    public String getType() {
        return config.getType();
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    /** Whether the store's details, and so the prices, have arrived. */
    public boolean isInfoLoaded() {
        return productDetails != null;
    }

    public boolean isPurchased() {
        // Owned exactly while a purchase token is set.
        return purchaseToken != null;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Null once the product is no longer owned. */
    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * The configured subscription offer: the one of the base plan with the configured offer id,
     * else the base plan's own offer. Null for in-app products or before the details arrive.
     */
    private ProductDetails.SubscriptionOfferDetails getOffer() {
        // In-app products have no subscription offers, so they return null here.
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails == null ? null : productDetails.getSubscriptionOfferDetails();
        if (offers == null) {
            return null;
        }
        ProductDetails.SubscriptionOfferDetails basePlan = null;
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            // An offer of another base plan never matches, even with the same offer id.
            if (offer.getBasePlanId().equals(config.getBasePlanId())) {
                // A matching offer id wins at once; the plan's own offer, the one with no offer
                // id, is kept as the fallback.
                if (offer.getOfferId() != null && offer.getOfferId().equals(config.getOfferId())) {
                    return offer;
                }
                if (offer.getOfferId() == null) {
                    basePlan = offer;
                }
            }
        }
        return basePlan;
    }

    public String getOfferToken() {
        ProductDetails.SubscriptionOfferDetails offer = getOffer();
        return offer == null ? null : offer.getOfferToken();
    }

    private ProductDetails.PricingPhase getPhase(boolean first) {
        ProductDetails.SubscriptionOfferDetails offer = getOffer();
        if (offer == null) {
            return null;
        }
        List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
        // The first phase is what is paid now, such as a trial or intro price; the last is the
        // recurring price. A one-phase offer gives the same for both.
        return phases.get(first ? 0 : phases.size() - 1);
    }

    private long getPriceMicros(boolean first) {
        if (productDetails == null) {
            return 0;
        }
        // A one-time product has a single price, so first and last are the same.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            return productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        }
        ProductDetails.PricingPhase phase = getPhase(first);
        return phase == null ? 0 : phase.getPriceAmountMicros();
    }

    private String getCurrencyCode() {
        // Only for loaded details; getPriceMultiplied checks before calling.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            return productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        ProductDetails.PricingPhase phase = getPhase(true);
        // USD when no configured offer matches.
        return phase == null ? "USD" : phase.getPriceCurrencyCode();
    }

    /** The price paid now as the store formats it ("$1.49"): a subscription's first phase. "" until loaded. */
    public String getPrice() {
        if (productDetails == null) {
            return "";
        }
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        ProductDetails.PricingPhase phase = getPhase(true);
        return phase == null ? "" : phase.getFormattedPrice();
    }

    /** The regular price: a subscription's last (recurring) phase; for in-app products the price. */
    public String getOriginalPrice() {
        // For in-app products, or before loading, this equals getPrice, so getDiscount sees no
        // offer.
        if (productDetails == null || productDetails.getOneTimePurchaseOfferDetails() != null) {
            return getPrice();
        }
        ProductDetails.PricingPhase phase = getPhase(false);
        return phase == null ? "" : phase.getFormattedPrice();
    }

    /** Percent off the regular price, for example 50 for $1.49 instead of $2.99; 0 without an offer. */
    public int getDiscount() {
        long original = getPriceMicros(false);
        if (original <= 0) {
            return 0;
        }
        // Example: first phase 1,490,000 micros, last 2,990,000 give 100 - 49.83 = 50.17, rounded
        // to 50. A free first phase gives 100; a one-time product gives 0.
        return (int) Math.round(100 - getPriceMicros(true) * 100.0 / original);
    }

    /** The current price times the factor, in the product's currency, for example "$19.98" for 2.0. */
    public String getPriceMultiplied(double factor) {
        if (productDetails == null) {
            return "";
        }
        // Formatted here with the device locale, not by the store as getPrice is.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(getCurrencyCode()));
        // Micros are millionths of the unit: 9,990,000 micros times 2.0 gives 19.98.
        return format.format(getPriceMicros(true) * factor / 1000000.0);
    }

    @Override
    public String toString() {
        return "ProductEntry{" + config.getId() + ", loaded=" + isInfoLoaded() + ", purchased=" + isPurchased() + "}";
    }
}
