/*
 * Wires the appearance rows of the settings screen to their actions. The constructor looks up each
 * row in the activity and makes this controller its click listener. onClick then routes by view id
 * to a dialog, a theme change, or the purchase or subscription screen. The dark-mode row's
 * selection follows the theme through onStateChanged rather than the click.
 */
package app.settings;

import android.view.View;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityBillingPurchase;
import com.prisario.music.activity.ActivitySubscriptionManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.dialog.AccentColorDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.TabManagerDialog;
import app.library.ui.MainTabHelper;
import app.theme3.CustomColorThemeFactory;

import skin.Theme;
import theme.ThemeManager;

public class AppearancePreferenceController extends PreferenceController
        implements View.OnClickListener {

    private PreferenceItemView shuffleButton;
    /**
     * Held as a field because onStateChanged sets its selected state each time the theme changes.
     */
    private PreferenceItemView darkMode;

    public AppearancePreferenceController(BaseActivity activity) {
        super(activity);

        PreferenceItemView libraryOrder = activity.findViewById(R.id.preference_library_order);
        // The summary is built once, at construction, by formatting MainTabHelper's tab names into
        // the custom-order string.
        libraryOrder.setSummeryOn(getLibraryOrderSummary());
        libraryOrder.setOnClickListener(this);

        darkMode = activity.findViewById(R.id.preference_dark_mode);
        darkMode.setOnClickListener(this);

        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);

        shuffleButton = activity.findViewById(R.id.preference_shuffle_button);
        shuffleButton.setOnClickListener(this);

        activity.findViewById(R.id.preference_go_premium).setOnClickListener(this);

        activity.findViewById(R.id.preference_manage_subscription).setOnClickListener(this);
    }

    private String getLibraryOrderSummary() {
        return activity.getString(R.string.library_order_custom_tip, MainTabHelper.getTabNames());
    }

    @Override
    public void onStateChanged(Theme theme) {
        super.onStateChanged(theme);
        // Selection mirrors the theme rather than the tap, so any theme change, from here or
        // elsewhere, updates the row.
        darkMode.setSelected(theme.isDarkMode());
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id, and each dialog is shown with no tag on the activity's
        // support fragment manager.
        if (v.getId() == R.id.preference_shuffle_button) {
            ShuffleSettingDialog.create().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_library_order) {
            TabManagerDialog.create().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_dark_mode) {
            // Night mode is flipped relative to the theme the factory currently holds, not the
            // row's selected state. The cast throws ClassCastException if the active factory is
            // not a CustomColorThemeFactory.
            CustomColorThemeFactory themeFactory = (CustomColorThemeFactory) ThemeManager.getInstance().getFactory();
            themeFactory.setNightMode(!themeFactory.getTheme().isDarkMode());
        } else if (v.getId() == R.id.preference_accent_color) {
            AccentColorDialog dialog = new AccentColorDialog();
            dialog.show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_go_premium) {
            ActivityBillingPurchase.start(activity);
        } else if (v.getId() == R.id.preference_manage_subscription) {
            ActivitySubscriptionManager.start(activity);
        }
    }
}
