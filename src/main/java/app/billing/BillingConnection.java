package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import util.AppConfig;
import util.AppContext;

/**
 * The one BillingClient of the app. Purchases the store reports go to the billing manager; once
 * the connection is set up the manager queries the products and purchases.
 */
public class BillingConnection {
    private BillingClient client;
    private boolean connected;
    private boolean connecting;

    public BillingClient getClient() {
        // Built once, on first use. The listener looks the manager up only when the store reports
        // a purchase.
        if (client == null) {
            client = BillingClient.newBuilder(AppContext.get().getContext())
                    .setListener((result, purchases) -> BaseBillingManager.getInstance().onPurchasesUpdated(result, purchases))
                    .enablePendingPurchases()
                    .build();
        }
        return client;
    }

    public boolean isConnected() {
        // A service that dropped makes client.isReady() false, so this reads as not connected even
        // before the disconnect callback.
        return connected && client != null && client.isReady();
    }

    /** Starts connecting unless connected or already on the way. */
    public void connect() {
        // Keeps a second startConnection from running while one is under way.
        if (isConnected() || connecting) {
            return;
        }
        connecting = true;
        getClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connecting = false;
                // Any non-OK response leaves it disconnected; the next connect() tries again.
                connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                AppConfig.log("BillingConnection", "setup finished: " + billingResult.getResponseCode());
                if (connected) {
                    BaseBillingManager.getInstance().onConnected();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; the next queryProducts() calls connect() again.
                connecting = false;
                connected = false;
            }
        });
    }
}
