package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import billing.BillingHelper;
import billing.ProductConfig;
import billing.ProductEntry;
import billing.ProductListBuilder;
import billing.PurchaseStateListener;
import util.AppConfig;

/**
 * Keeps the configured products with their store details and purchase state, and tells listeners
 * when either changes (flag 1 details, 2 purchase). A product counts as owned only while the store
 * reports a purchase of it. The subclass does the store queries and the purchase flow.
 */
public abstract class BaseBillingManager {
    private static BaseBillingManager instance;

    protected final ProductStore productStore = new ProductStore();
    /** Product detail and purchase queries still waiting for their answer. */
    protected final AtomicInteger productDetailsTaskCount = new AtomicInteger();
    protected final AtomicInteger purchaseTaskCount = new AtomicInteger();
    private final Listeners listeners = new Listeners();
    private final IBillingManager billing;

    protected BaseBillingManager(IBillingManager billing) {
        this.billing = billing;
    }

    public static synchronized BaseBillingManager getInstance() {
        if (instance == null) {
            // The singleton is always a BillingManager on BillingHelper's instance.
            instance = new BillingManager(BillingHelper.getInstance());
        }
        return instance;
    }

    public abstract void queryProductDetailsAsync();

    public abstract void queryPurchasesAsync();

    /**
     * Starts the store's purchase flow for productId; oldProductId names an owned subscription to
     * replace (with the given replacement mode), or is null.
     */
    public abstract void doPurchase(Activity activity, String oldProductId, String productId, int mode);

    /** Sets the products to sell, then queries them. */
    public void queryProducts(ProductListBuilder builder) {
        // setProducts only adds new ids, so calling again never drops or reorders earlier
        // products.
        productStore.setProducts(builder.getProducts());
        queryProducts();
    }

    /** Queries details and purchases again, connecting first when needed. */
    public void queryProducts() {
        BillingConnection connection = billing.getConnection();
        // When not connected, the queries run from onConnected once the set-up succeeds.
        if (!connection.isConnected()) {
            connection.connect();
        } else {
            queryProductDetailsAsync();
            queryPurchasesAsync();
        }
    }

    void onConnected() {
        queryProductDetailsAsync();
        queryPurchasesAsync();
    }

    /** Connected and given products to sell. */
    public boolean isReady() {
        return billing.getConnection().isConnected() && productStore.hasProducts();
    }

    public boolean hasPurchase() {
        // True as soon as any configured product is owned.
        for (ProductEntry entry : productStore.entries.values()) {
            if (entry.isPurchased()) {
                return true;
            }
        }
        return false;
    }

    /** Null for an id that was never configured. */
    public ProductEntry getProduct(String productId) {
        return productStore.getProduct(productId);
    }

    public void purchase(Activity activity, String productId) {
        doPurchase(activity, null, productId, 0);
    }

    public Listeners getStateNotifier() {
        return listeners;
    }

    public Listeners getListeners() {
        return listeners;
    }

    protected void onPurchasesQueryError(int code) {
        if (AppConfig.DEBUG) {
            Log.e("BillingManager", "queryPurchases error: " + code);
        }
    }

    /**
     * The store's answer for one product type: each of productIds is owned exactly when a
     * completed purchase of it is in the list.
     */
    protected void onPurchasesResponse(BillingResult billingResult, List<String> productIds, List<Purchase> purchases) {
        // The count never drops below 0, even with more answers than queries.
        if (purchaseTaskCount.get() > 0) {
            purchaseTaskCount.decrementAndGet();
        }
        // On an error the owned state stays as it was; no product is marked unowned.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            onPurchasesQueryError(billingResult.getResponseCode());
            return;
        }
        for (String productId : productIds) {
            String token = null;
            // Pending purchases do not count; if several purchases match, the last token wins.
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(productId)) {
                    token = purchase.getPurchaseToken();
                }
            }
            // Called for every id, so a null token marks a product unowned when the store no
            // longer lists it.
            productStore.setPurchaseToken(productId, token);
        }
    }

    /** A purchase the store reports as made (or restored) marks its products as owned. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, changes nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            AppConfig.log("BillingManager", "purchase flow ended: " + billingResult.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases are not marked owned here; that waits for a later answer reporting
            // them purchased.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                for (String productId : purchase.getProducts()) {
                    productStore.setPurchaseToken(productId, purchase.getPurchaseToken());
                }
            }
        }
    }

    /**
     * The configured products by id, in the configured order.
     */
    public class ProductStore {
        private final Map<String, ProductEntry> entries = new LinkedHashMap<>();
        private final List<ProductConfig> configs = new ArrayList<>();

        void setProducts(List<ProductConfig> products) {
            for (ProductConfig config : products) {
                // For a duplicate id the first config is kept.
                if (!entries.containsKey(config.getId())) {
                    configs.add(config);
                    entries.put(config.getId(), new ProductEntry(config));
                }
            }
        }

        public boolean hasProducts() {
            return !configs.isEmpty();
        }

        public List<ProductConfig> getProducts() {
            return configs;
        }

        public ProductEntry getProduct(String productId) {
            return entries.get(productId);
        }

        /** Stores the details of the given type's products and tells the listeners (flag 1). */
        public void setProductDetails(String productType, List productDetailsList) {
            // The list is raw; an item that is not a ProductDetails throws ClassCastException.
            for (Object item : productDetailsList) {
                ProductDetails details = (ProductDetails) item;
                ProductEntry entry = entries.get(details.getProductId());
                // Unknown ids and details of another product type than the configured one are
                // ignored.
                if (entry != null && productType.equals(entry.getType())) {
                    entry.setProductDetails(details);
                    listeners.notifyChanged(1, entry);
                }
            }
        }

        void setPurchaseToken(String productId, String token) {
            ProductEntry entry = entries.get(productId);
            // Stores and notifies only when isPurchased() differs from whether a token is given.
            // For example, a new token for a product already owned is neither stored nor reported.
            if (entry != null && entry.isPurchased() != (token != null)) {
                entry.setPurchaseToken(token);
                listeners.notifyChanged(2, entry);
            }
        }
    }

    public static class Listeners {
        private final List<PurchaseStateListener> list = new ArrayList<>();

        public void addListener(PurchaseStateListener listener) {
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }

        public void removeListener(PurchaseStateListener listener) {
            list.remove(listener);
        }

        void notifyChanged(int state, ProductEntry entry) {
            // Copies, so a listener may remove itself while being told.
            for (PurchaseStateListener listener : new ArrayList<>(list)) {
                listener.onStateChanged(state, entry);
            }
        }
    }
}
