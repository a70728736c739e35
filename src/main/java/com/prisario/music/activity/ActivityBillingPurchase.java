/*
 * Shows a purchase screen with two product cards (the lifetime and monthly string labels) and
 * starts a purchase of the card the user has picked. initView tags each card with its product id,
 * pushes the billing state BillingManager already holds through purchaseListener, asks
 * BillingManager to query products, and then registers the listener; onDestroy unregisters it.
 * Each billing update is routed by flag to updateProductView, which fills in one card's price or
 * loading state, and to updatePurchaseState, which switches the ViewFlipper page. The
 * SelectionManager holds the chosen card index, and the buy button reads it.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import app.core.BillingHelper;
import app.selection.CheckedChangeListener;
import app.selection.OnItemSelectListener;
import app.selection.SelectionManager;

import app.billing.BillingManager;
import billing.ProductEntry;
import billing.PurchaseStateListener;

import textstyle.ViewStyleUtil;

import skin.Theme;

import app.util.ActivityLauncher;
import util.AppConfig;
import util.DrawableFactory;
import util.FlagUtil;
import util.StatusBarUtil;
import util.ViewUtil;

public class ActivityBillingPurchase extends BaseActivity {
    private ViewFlipper viewFlipper;
    private TextView vipButton;
    private View vipTipView;
    /**
     * Holds the two cards in PRODUCT_IDS order (index 0 is the lifetime card, index 1 the monthly
     * card) and the selected index, which is -1 until a card is chosen.
     */
    private SelectionManager productSelector;
    private final CheckedChangeListener productStyleListener = new CheckedChangeListener() {
        @Override
        public void onCheckedChanged(View view, boolean checked) {
            ViewUtil.setSelected(view, checked);
            // The discount badge is faded by alpha, not hidden, so it shows only when the card is
            // checked and updateProductView has also made it VISIBLE.
            view.findViewById(R.id.vip_product_discount).setAlpha(checked ? 1f : 0f);
        }
    };
    private final OnItemSelectListener productSelectionCallback = new OnItemSelectListener() {
        @Override
        public boolean onItemSelect(final View view, int position) {
            // The subscription tip is hidden only while the monthly card (index 1) is selected.
            ViewUtil.setVisible(vipTipView, position != 1);
            return true;
        }
    };
    // flag 1 refreshes the product view, flag 2 refreshes the purchase state
    private final PurchaseStateListener purchaseListener = (state, product) -> {
        if (FlagUtil.hasFlag(state, 1)) {
            updateProductView(product);
        }
        if (FlagUtil.hasFlag(state, 2)) {
            updatePurchaseState(product);
        }
    };
    /**
     * Finds a card by the product id stored as its tag in initView. It returns null when no card
     * carries that id, and both update methods treat that as nothing to do.
     */
    private View findProductView(String productId) {
        for (View view : (List<View>) productSelector.getViews()) {
            if (productId.equals(view.getTag())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Chooses the ViewFlipper page from the purchased flags of both products, whichever product
     * triggered the update. Both cards must exist, or it returns early. If neither product is
     * purchased, page 0 is shown and the tip is forced visible again; otherwise page 1 is shown.
     * For example, monthly bought and lifetime not bought gives page 1.
     */
    private void updatePurchaseState(ProductEntry product) {
        View monthlyView = findProductView(PRODUCT_IDS[1]);
        View lifetimeView = findProductView(PRODUCT_IDS[0]);
        if (monthlyView == null || lifetimeView == null) {
            return;
        }
        ProductEntry monthlyProduct = BillingManager.getInstance().getProduct(PRODUCT_IDS[1]);
        ProductEntry lifetimeProduct = BillingManager.getInstance().getProduct(PRODUCT_IDS[0]);
        boolean monthlyPurchased = monthlyProduct.isPurchased();
        boolean lifetimePurchased = lifetimeProduct.isPurchased();
        if (AppConfig.DEBUG) {
            Log.e("ActivityBillingPurchase", "setProductPurchaseState monthlyPurchased:" + monthlyPurchased + " lifetimePurchased:" + lifetimePurchased);
        }
        if (!monthlyPurchased && !lifetimePurchased) {
            viewFlipper.setDisplayedChild(0);
            ViewUtil.setVisible(vipTipView, true);
        } else {
            viewFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Rebuilds one card from its ProductEntry. Until isInfoLoaded is true, the card is disabled,
     * shows only its progress bar and hides the badge. Once loaded, it shows the content with a
     * price text built as price, a slash, then the period label.
     */
    private void updateProductView(ProductEntry product) {
        View productView = findProductView(product.getProductId());
        if (productView == null) {
            return;
        }
        boolean purchaseInfoLoad = product.isInfoLoaded();
        productView.setEnabled(purchaseInfoLoad);
        View contentView = productView.findViewById(R.id.vip_product_content);
        ProgressBar progressView = productView.findViewById(R.id.vip_product_progress);
        View discount = productView.findViewById(R.id.vip_product_discount);
        if (purchaseInfoLoad) {
            progressView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
            TextView priceView = productView.findViewById(R.id.vip_product_price);
            TextView priceOrigin = productView.findViewById(R.id.vip_product_price_original);

            StringBuilder builder = new StringBuilder();
            builder.append(product.getPrice());
            builder.append("/");
            // On the monthly card, the struck-out original price and the badge appear only when
            // getDiscount is non-zero. GONE removes the original price from the layout, while the
            // badge stays INVISIBLE so the card keeps its size.
            if (PRODUCT_IDS[1].equals(product.getProductId())) {
                builder.append(getString(R.string.vip_member_monthly));
                if (product.getDiscount() == 0) {
                    priceOrigin.setVisibility(View.GONE);
                    discount.setVisibility(View.INVISIBLE);
                } else {
                    priceOrigin.setText(product.getOriginalPrice());
                    priceOrigin.setVisibility(View.VISIBLE);
                    discount.setVisibility(View.VISIBLE);
                }
            } else if (PRODUCT_IDS[0].equals(product.getProductId())) {
                builder.append(getString(R.string.vip_member_lifetime));
                // The lifetime card always shows a struck-out reference price computed as twice
                // its own price (a price of 10 shows 20 struck out), and it always shows the
                // badge.
                priceOrigin.setText(product.getPriceMultiplied(2.0));
                priceOrigin.setVisibility(View.VISIBLE);
                discount.setVisibility(View.VISIBLE);
                // The first time lifetime info loads with nothing selected, the lifetime card
                // becomes the default selection, so the buy button works without a tap on a card.
                if (productSelector.getSelectedIndex() == -1) {
                    productSelector.setSelectedIndex(0);
                }
            }
            priceView.setText(builder.toString());
            // Strike-through is set even when the original price view is GONE, so it is ready if a
            // later update shows it.
            ViewStyleUtil.setStrikeThrough(priceOrigin, true);
        } else {
            progressView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            discount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The index order must match the card order passed to setViews, the tags set in initView and
     * the index the buy button reads.
     */
    private static final String[] PRODUCT_IDS = new String[]{"musickg_lifetime_vip_case1", "musickg_subs_month"};

    public static void start(Context context) {
        ActivityLauncher.startActivity(context, new Intent(context, ActivityBillingPurchase.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_billing_purchase;
    }

    @Override
    public boolean applyViewTag(Theme theme, Object tag, View view) {
        // The "progressBar" tag tints only the spinner's indeterminate drawable, and it returns
        // without passing that view to super.
        if ("progressBar".equals(tag)) {
            ProgressBar progressBar = (ProgressBar) view;
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            if (indeterminateDrawable != null) {
                progressBar.setIndeterminateDrawable(DrawableFactory.tintDrawable(indeterminateDrawable, 0xFFF109AE));
            }
            return true;
        }
        return super.applyViewTag(theme, tag, view);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so billing updates stop reaching this activity's views after it
        // is destroyed.
        BillingManager.getInstance().getListeners().removeListener(purchaseListener);
        super.onDestroy();
    }

    @Override
    protected void initStatusBar(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(this, false, 0, true, false, 0);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        viewFlipper = findViewById(R.id.billing_view_flipper);

        vipButton = findViewById(R.id.vip_member_button);
        vipButton.setOnClickListener(onClickListener);

        vipTipView = findViewById(R.id.vip_subscription_tip);
        productSelector = new SelectionManager(productStyleListener);
        // Starts with no selection. The buy button does nothing until a card is selected, either
        // by the user or by the default in updateProductView.
        productSelector.setSelectedIndex(-1);
        productSelector.setViews(new View[]{findViewById(R.id.vip_member_product_lifetime), findViewById(R.id.vip_member_product_monthly)});
        // Tags each card with the product id at the same index; findProductView depends on these
        // tags.
        for (int i = 0; i < productSelector.getViews().size(); i++) {
            ((View) productSelector.getViews().get(i)).setTag(PRODUCT_IDS[i]);
        }
        productSelector.setOnItemSelectListener(productSelectionCallback);

        findViewById(R.id.billing_back).setOnClickListener(onClickListener);
        TextView termOfUs = findViewById(R.id.term_of_us_text);
        ViewStyleUtil.setUnderline(termOfUs, true);
        termOfUs.setOnClickListener(onClickListener);

        TextView privacyPolicy = findViewById(R.id.privacy_policy_text);
        ViewStyleUtil.setUnderline(privacyPolicy, true);
        privacyPolicy.setOnClickListener(onClickListener);

        for (String productId : PRODUCT_IDS) {
            // State 3 sets both flags, so each product gets a card refresh and a purchase-state
            // refresh from what BillingManager already holds, without waiting for the query.
            purchaseListener.onStateChanged(3, BillingManager.getInstance().getProduct(productId));
        }
        BillingManager.getInstance().queryProducts();

        // Added after the initial push and the query call, so later billing changes arrive through
        // this listener.
        BillingManager.getInstance().getListeners().addListener(purchaseListener);
    }
    /**
     * One listener serves the back, terms, privacy and buy views and dispatches on view id. The
     * terms and privacy branches pass local and remote document names to BillingHelper.
     */
    private final View.OnClickListener onClickListener = view -> {
        int id = view.getId();
        if (id == R.id.billing_back) {
            onBackPressed();
        } else if (id == R.id.term_of_us_text) {
            BillingHelper.showPrivacyPolicy(this, R.string.vip_member_terms, "Terms.html", "Terms_cn.html",
                    "https://legal.example/music/Terms.html",
                    "https://legal.example/music/Terms_cn.html");
        } else if (id == R.id.privacy_policy_text) {
            BillingHelper.showPrivacyPolicy(this, R.string.privacy_policy_title, "AppPrivacy.html", "AppPrivacy_cn.html",
                    "https://legal.example/music/AppPrivacy.html",
                    "https://legal.example/music/AppPrivacy_cn.html");
        } else if (id == R.id.vip_member_button) {
            // An index of -1 means no card is chosen, so the click is ignored; otherwise the index
            // selects the product id from PRODUCT_IDS.
            int selectIndex = productSelector.getSelectedIndex();
            if (selectIndex != -1) {
                BillingHelper.purchase(this, PRODUCT_IDS[selectIndex]);
            }
        }
    };
}
