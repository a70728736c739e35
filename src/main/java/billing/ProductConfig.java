package billing;

/**
 * One product the app sells: its store id, its type ("inapp" or "subs") and, for a subscription,
 * the base plan and offer to buy.
 */
public class ProductConfig {
    private final String id;
    private final String type;
    private final String basePlanId;
    private final String offerId;

    /**
     * type holds the Play Billing product type strings, "inapp" or "subs".
     */
    private ProductConfig(String id, String type, String basePlanId, String offerId) {
        this.id = id;
        this.type = type;
        this.basePlanId = basePlanId;
        this.offerId = offerId;
    }

    /**
     * In-app products have no base plan or offer; both stay null.
     */
    public static ProductConfig inApp(String id) {
        return new ProductConfig(id, "inapp", null, null);
    }

    /**
     * offerId may be null to buy the base plan itself; ProductEntry then picks the offer without
     * an offer id.
     */
    public static ProductConfig subscription(String id, String basePlanId, String offerId) {
        return new ProductConfig(id, "subs", basePlanId, offerId);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getBasePlanId() {
        return basePlanId;
    }

    public String getOfferId() {
        return offerId;
    }
}
