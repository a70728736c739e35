/*
 * Loads store product details and owned purchases for the configured products, and launches
 * purchase flows through the shared billing client. Both query entry points split the configured
 * products into "subs" and "inapp" id lists and send one asynchronous request for each non-empty
 * type, so one full query can put up to two requests in flight. productDetailsTaskCount and
 * purchaseTaskCount count requests in flight: the request helpers increment them, and the public
 * queries do nothing while a count is above zero. The details callback decrements its count and
 * stores the fetched details in productStore, and doPurchase later reads them from there to build
 * the billing flow.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import billing.BillingHelper;
import billing.BillingStrings;
import billing.ProductConfig;
import billing.ProductEntry;

import purchase.PurchaseHelper;

import util.AppConfig;
import util.ListUtils;
import util.ToastUtil;

public class BillingManager extends BaseBillingManager {
    public BillingManager(IBillingManager iBillingManager) {
        super(iBillingManager);
    }

    @Override // app.billing.BaseBillingManager
    public void queryProductDetailsAsync() {
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "queryProductDetailsAsync start");
        }
        // Refuses to start while an earlier details request has not yet reported back through
        // onProductDetailsResult, so overlapping queries cannot interleave their results.
        if (productDetailsTaskCount.get() > 0) {
            if (AppConfig.DEBUG) {
                Log.e("BillingManager", "queryProductDetailsAsync interrupt because of task exists");
            }
        } else if (this.productStore.hasProducts()) {
            List<String> subsProductIds = new ArrayList<>();
            List<String> inappProductIds = new ArrayList<>();
            List<ProductConfig> configs = this.productStore.getProducts();
            for (ProductConfig config : configs) {
                // A product whose type is neither "subs" nor "inapp" goes into neither list and is
                // not queried.
                if (config.getType().equals("subs")) {
                    subsProductIds.add(config.getId());
                } else if (config.getType().equals("inapp")) {
                    inappProductIds.add(config.getId());
                }
            }
            if (!subsProductIds.isEmpty()) {
                requestProductDetails("subs", subsProductIds);
            }
            if (!inappProductIds.isEmpty()) {
                requestProductDetails("inapp", inappProductIds);
            }
        } else {
            if (AppConfig.DEBUG) {
                Log.e("BillingManager", "queryProductDetailsAsync error : empty ids");
            }
            // With no configured products the result is reported with code 1 and no type, so it is
            // only logged. The counter stays at zero because nothing was incremented.
            onProductDetailsResult(null, 1, null);
        }
    }

    /**
     * Receives every details response. The numeric code only chooses the debug log message, and
     * storing depends only on a non-null type and list. Callers pass 0 for success with data, 1
     * for no configured ids, 3 for an empty list, and 4 or 5 for other response codes, which come
     * with no list.
     */
    private void onProductDetailsResult(String productType, int responseCode, List productDetailsList) {
        if (AppConfig.DEBUG) {
            String str = "Other error to request ProductDetails";
            if (responseCode != 1) {
                if (responseCode != 2) {
                    if (responseCode != 3) {
                        if (responseCode != 5) {
                            str = "Succeed to get ProductDetails";
                        }
                    } else {
                        str = "Found null or empty ProductDetails";
                    }
                } else {
                    str = "Client does not support ProductDetails";
                }
            } else {
                str = "Product ids is empty for ProductDetails";
            }
            Log.e("BillingManager", str);
        }
        // Decrements once per response, so the count returns to zero only after every request sent
        // by queryProductDetailsAsync has answered. The guard keeps the no-ids path from driving
        // the count below zero.
        if (productDetailsTaskCount.get() > 0) {
            productDetailsTaskCount.decrementAndGet();
        }
        // Failed or empty responses pass a null list, so details stored earlier for that type are
        // kept rather than cleared.
        if (productType != null && productDetailsList != null) {
            this.productStore.setProductDetails(productType, productDetailsList);
        }
    }

    @Override // app.billing.BaseBillingManager
    public void queryPurchasesAsync() {
        if (purchaseTaskCount.get() <= 0) {
            if (!this.productStore.hasProducts()) {
                // Reported as code 1, the same code the details path uses for an empty product
                // list.
                onPurchasesQueryError(1);
                return;
            }
            List<String> subsProductIds = new ArrayList<>();
            List<String> inappProductIds = new ArrayList<>();
            List<ProductConfig> products = this.productStore.getProducts();
            for (ProductConfig product : products) {
                if (product.getType().equals("subs")) {
                    subsProductIds.add(product.getId());
                } else if (product.getType().equals("inapp")) {
                    inappProductIds.add(product.getId());
                }
            }
            if (!subsProductIds.isEmpty()) {
                requestPurchases("subs", subsProductIds);
            }
            if (!inappProductIds.isEmpty()) {
                requestPurchases("inapp", inappProductIds);
            }
        }
    }

    private void requestProductDetails(final String productType, List<String> productIds) {
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "queryProductDetailsAsync type : " + productType + " start");
        }
        // The counter is incremented before the call is issued, so a query arriving while this one
        // is pending sees it. Every branch of the switch below then reports exactly once.
        productDetailsTaskCount.incrementAndGet();
        // Each id becomes one entry of the same type: for example, ids "a" and "b" with type
        // "subs" give two entries in a single request.
        List ms = ListUtils.map(productIds, productId -> QueryProductDetailsParams.Product.newBuilder().setProductId((String) productId).setProductType(productType).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(ms).build();
        BillingHelper.getInstance().getConnection().getClient().queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override // com.android.billingclient.api.ProductDetailsResponseListener
            public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
                int responseCode = billingResult.getResponseCode();
                if (AppConfig.DEBUG) {
                    Log.d("BillingManager", "onProductDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
                }
                // Library code 0 with an empty list is reported as internal 3, so an empty result
                // never overwrites the store. Library code 5 is passed on as 4, and every other
                // code as 5.
                switch (responseCode) {
                    case 0:
                        if (!productDetailsList.isEmpty()) {
                            BillingManager.this.onProductDetailsResult(productType, 0, productDetailsList);
                            return;
                        } else {
                            BillingManager.this.onProductDetailsResult(productType, 3, null);
                            return;
                        }
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    default:
                        BillingManager.this.onProductDetailsResult(productType, 5, null);
                        return;
                    case 5:
                        BillingManager.this.onProductDetailsResult(productType, 4, null);
                        return;
                }
            }
        });
    }

    @Override // app.billing.BaseBillingManager
    public void doPurchase(Activity activity, String oldProductId, String productId, int mode) {
        BillingConnection billingClient = BillingHelper.getInstance().getConnection();
        // When the client is disconnected, this only starts reconnecting and returns. The purchase
        // is not resumed afterwards, so the caller has to call doPurchase again.
        if (!billingClient.isConnected()) {
            billingClient.connect();
            return;
        }
        ProductEntry productEntry = this.productStore.getProduct(productId);
        ProductDetails productDetails = productEntry.getProductDetails();
        // Details exist only after a successful details query has stored them for this product.
        if (productDetails == null) {
            PurchaseHelper.onProductUnavailable(activity, productId);
            return;
        }
        try {
            BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
            // A subscription needs an offer token, so a "subs" product without one ends with the
            // error toast. Other product types go ahead with the product details alone.
            if (productEntry.getOfferToken() != null) {
                params.setOfferToken(productEntry.getOfferToken());
            } else if ("subs".equals(productEntry.getType())) {
                ToastUtil.show(activity, BillingStrings.BILLING_ERROR);
                return;
            }
            BillingFlowParams.Builder billingParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(ListUtils.of(params.build()));
            String oldToken = null;
            // The old product's purchase token links the new purchase to the existing
            // subscription. If no token is stored, the flow runs as a plain new purchase even
            // though oldProductId was given.
            if (oldProductId != null) {
                oldToken = this.productStore.getProduct(oldProductId).getPurchaseToken();
            }
            if (AppConfig.DEBUG) {
                Log.e("BillingManager", "doPurchase oldPurchaseToken:" + (oldToken != null));
            }
            if (oldToken != null) {
                billingParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(oldToken).setSubscriptionReplacementMode(mode).build());
            }
            billingClient.getClient().launchBillingFlow(activity, billingParams.build());
        } catch (Exception e) {
            ToastUtil.show(activity, BillingStrings.BILLING_ERROR);
        }
    }

    private void requestPurchases(final String productType, final List<String> productIds) {
        if (AppConfig.DEBUG) {
            Log.i("BillingManager", "queryPurchasesAsync type:" + productType);
        }
        BillingConnection billingClient = BillingHelper.getInstance().getConnection();
        purchaseTaskCount.incrementAndGet();
        // The query parameters carry only the type, so the whole type is queried. productIds is
        // passed with the result to onPurchasesResponse.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        billingClient.getClient().queryPurchasesAsync(params, (billingResult, purchases) -> BillingManager.this.onPurchasesResponse(billingResult, productIds, purchases));
    }
}
