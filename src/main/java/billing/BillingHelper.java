package billing;

import app.billing.BillingConnection;
import app.billing.IBillingManager;

/**
 * The billing layer's holder of the one connection to the store. (Not the app's
 * app.core.BillingHelper, which configures the products and reacts to purchases.)
 */
public class BillingHelper implements IBillingManager {
    private static BillingHelper instance;
    /**
     * Created once with the holder, so every caller shares this connection.
     */
    private final BillingConnection connection = new BillingConnection();

    /**
     * Synchronized so concurrent first calls still create one instance and one connection.
     */
    public static synchronized BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
        }
        return instance;
    }

    @Override
    public BillingConnection getConnection() {
        return connection;
    }
}
