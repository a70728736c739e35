/*
 * Subscription management screen with three title/description pairs that expand and collapse, and
 * a subscribe button that opens ActivityBillingPurchase. Selecting a title hides its description.
 * Which of the two subscribe views is shown depends on ItemHeightUtil.billingEnabled, and both
 * open the same purchase screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import app.util.ActivityLauncher;
import util.DensityUtils;
import util.DrawableFactory;
import util.StatusBarUtil;
import util.ViewUtil;

import config.ItemHeightUtil;

import theme.ThemeManager;

public class ActivitySubscriptionManager extends BaseActivity implements View.OnClickListener {

    private View subscribeView;
    private View subscribeVipView;
    private TextView titleView1;
    private TextView titleView2;
    private TextView titleView3;
    private TextView describeView1;
    private TextView describeView2;
    private TextView describeView3;

    /**
     * Launched through ActivityLauncher rather than a direct startActivity call.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivitySubscriptionManager.class);

        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The description is visible exactly when its title is not selected, so selecting a title
     * collapses its text.
     */
    private void updateDescribeVisibility(TextView titleView, TextView describeView) {
        ViewUtil.setVisible(describeView, !titleView.isSelected());
    }


    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        subscribeView = view.findViewById(R.id.subscribe);
        subscribeVipView = view.findViewById(R.id.subscribe_vip);
        // A gradient from the theme color to translucent white with 4dp corners, applied only to
        // subscribeView and not to the VIP view.
        Drawable drawable = DrawableFactory.createGradientDrawable(ThemeManager.getInstance().getTheme().getThemeColor(),
                0x26ffffff, DensityUtils.dp(this, 4));
        ViewUtil.setBackgroundDrawable(subscribeView, drawable);

        subscribeView.setOnClickListener(this);
        subscribeVipView.setOnClickListener(this);

        titleView1 = view.findViewById(R.id.title_1);
        titleView2 = view.findViewById(R.id.title_2);
        titleView3 = view.findViewById(R.id.title_3);

        describeView1 = view.findViewById(R.id.describe_1);
        describeView2 = view.findViewById(R.id.describe_2);
        describeView3 = view.findViewById(R.id.describe_3);
        // The string is parsed as HTML, and LinkMovementMethod makes any links in it tappable.
        describeView2.setText(Html.fromHtml(getResources().getString(R.string.manage_subscription_describe_2)));
        describeView2.setMovementMethod(LinkMovementMethod.getInstance());
        // The price from ItemHeightUtil is formatted into the third description.
        describeView3.setText(getString(R.string.manage_subscription_describe_3, ItemHeightUtil.getPrice()));

        // The screen starts with the first title selected, so description 1 is hidden while
        // descriptions 2 and 3 are shown.
        titleView1.setSelected(true);
        updateDescribeVisibility(titleView1, describeView1);
        updateDescribeVisibility(titleView2, describeView2);
        updateDescribeVisibility(titleView3, describeView3);


        titleView1.setOnClickListener(this);
        titleView2.setOnClickListener(this);
        titleView3.setOnClickListener(this);
        // Exactly one subscribe view is shown: the VIP view when billing is off, the regular one
        // when it is on.
        if (!ItemHeightUtil.billingEnabled) {
            subscribeView.setVisibility(View.GONE);
            subscribeVipView.setVisibility(View.VISIBLE);

        } else {
            subscribeView.setVisibility(View.VISIBLE);
            subscribeVipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscription_manager;
    }

    @Override
    public void onClick(View v) {
        if (v == titleView1) {
            titleView1.setSelected(!titleView1.isSelected());
            updateDescribeVisibility(titleView1, describeView1);
        } else if (v == titleView2) {
            titleView2.setSelected(!titleView2.isSelected());
            updateDescribeVisibility(titleView2, describeView2);
        } else if (v == titleView3) {
            titleView3.setSelected(!titleView3.isSelected());
            updateDescribeVisibility(titleView3, describeView3);
        } else if (v == subscribeView || v == subscribeVipView) {
            ActivityBillingPurchase.start(this);
        }
    }
}
