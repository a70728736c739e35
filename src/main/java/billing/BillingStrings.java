package billing;

/**
 * Texts of the billing layer shown to the user.
 */
public final class BillingStrings {
    /**
     * Shown as is, in English, whatever the device language.
     */
    public static final String BILLING_ERROR = "Purchase failed, please try again later.";

    private BillingStrings() {
    }
}
