/*
 * Drives the miscellaneous settings rows: a language switch, share, rate, feedback, an optional
 * hot-app entry with a count badge, and update-reminder and check-update rows. Clicks are sent on
 * by view id in onClick. While the hot-app entry is enabled, it listens to GiftManager for the
 * badge count. It also listens to UpdateManager, so the check-update row's select box shows only
 * when an update is reported.
 */
package app.settings;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import update.UpdateListener;
import update.UpdateManager;
import update.UpdateState;

import common.PackageUtils;
import util.ViewUtil;

import config.ItemHeightUtil;

import gift.GiftManager;

import data.DataModel;

import locale.LanguageHelper;

import app.core.AdManager;

public class OtherPreferences extends PreferenceController implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener, DataModel.OnDataChangedListener, UpdateListener {

    private PreferenceItemView checkUpdateItem;

    private TextView hotAppCount;
    private PreferenceItemView hideUpdateItem;

    public OtherPreferences(BaseActivity activity) {
        super(activity);
        PreferenceItemView useEnglishItem = activity.findViewById(R.id.preference_use_english);
        useEnglishItem.setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_share).setOnClickListener(this);
        activity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        activity.findViewById(R.id.preference_feedback).setOnClickListener(this);
        hotAppCount = activity.findViewById(R.id.preference_hot_app_count);
        // The badge background is a solid oval in a fixed color.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(0xfffe2626);
        ViewUtil.setBackground(hotAppCount, gradientDrawable);
        // The same flag guards removal in onPause, so the gift listener is registered and removed
        // in matching cases.
        if (ItemHeightUtil.showHotApp) {
            activity.findViewById(R.id.preference_hot_app).setOnClickListener(this);
            GiftManager.getInstance().addListener(this);
            // Called once directly so the badge shows the current count without waiting for a
            // change.
            onDataChanged();
        } else {
            activity.findViewById(R.id.preference_hot_app).setVisibility(View.GONE);
            View v = activity.findViewById(R.id.preference_hot_app_divider);
            // The divider may be absent from the layout, hence the null check.
            if (v != null) v.setVisibility(View.GONE);
        }

        hideUpdateItem = activity.findViewById(R.id.preference_hide_update_reminder);
        // The initial state comes from UpdateManager, and clicks toggle it in onClick.
        hideUpdateItem.setSelected(UpdateManager.getInstance().isReminderHidden());
        hideUpdateItem.setOnClickListener(this);
        // 检查更新
        checkUpdateItem = activity.findViewById(R.id.preference_check_update);
        checkUpdateItem.setOnClickListener(this);
        // The select box is reused as an update indicator and stays hidden until
        // onUpdateCheckChanged reports an update.
        checkUpdateItem.getSelectBox().setTag(null);
        ViewUtil.setGone(checkUpdateItem.getSelectBox(), true);
        UpdateManager.getInstance().addListener(activity, this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean newState) {
        if (itemView.getId() == R.id.preference_use_english) {
            // Runs on every change of this switch, whether on or off; newState is not read here.
            LanguageHelper.applyLanguage(activity);
        }
    }

    @Override
    public void onUpdateCheckChanged(UpdateState info) {
        ViewUtil.setGone(checkUpdateItem.getSelectBox(), !info.hasUpdate());
    }

    @Override
    public void onPause() {
        if (ItemHeightUtil.showHotApp) GiftManager.getInstance().removeListener(this);
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_hot_app) {
            GiftManager.getInstance().openGiftPage(activity);
        } else if (v.getId() == R.id.preference_rate_for_us) {
            AdManager.showRateDialog(activity);
        } else if (v.getId() == R.id.preference_share) {
            PackageUtils.shareApp(activity);
        } else if (v.getId() == R.id.preference_hide_update_reminder) {
            // Flips the row's selected state and saves the new value, so the row and UpdateManager
            // stay in step.
            boolean hide = !hideUpdateItem.isSelected();
            hideUpdateItem.setSelected(hide);
            UpdateManager.getInstance().setReminderHidden(hide);
        } else if (v.getId() == R.id.preference_check_update) {
            UpdateManager.getInstance().checkUpdate(activity);
        } else if (v.getId() == R.id.preference_feedback) {
            ActivityFeedback.start(activity);
        }
    }


    @Override
    public void onDataChanged() {
        int count = GiftManager.getInstance().getCount();
        hotAppCount.setText(String.valueOf(count));
        // A zero count makes the badge invisible, which keeps its layout space instead of removing
        // it.
        ViewUtil.setInvisible(hotAppCount, count == 0);
    }

}
