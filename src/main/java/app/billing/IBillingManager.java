package app.billing;

/**
 * What the billing manager is built on: the owner of the connection to the store.
 */
public interface IBillingManager {
    /**
     * Returns the store connection that this manager owns.
     */
    BillingConnection getConnection();
}
