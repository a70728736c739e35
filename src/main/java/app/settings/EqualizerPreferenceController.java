/*
 * Shows the ten-band equalizer switch only when feature 1 is supported. The switch starts checked
 * when the equalizer's current band mode is 1, and each change is forwarded to the equalizer. When
 * the feature is unsupported, the row and its divider are hidden and no listener is registered.
 */
package app.settings;

import android.view.View;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import equalizer.EffectManager;

import feature.FeatureSupport;

public class EqualizerPreferenceController extends PreferenceController
        implements PreferenceItemView.OnPreferenceChangedListener {

    public EqualizerPreferenceController(BaseActivity activity) {
        super(activity);

        PreferenceItemView tenBands = activity.findViewById(R.id.preference_use_ten_bands);
        if (FeatureSupport.isSupported(1)) {
            tenBands.setDefaultValue(EffectManager.getInstance().getEqualizer().getConfig().getBandMode() == 1);
            tenBands.setOnPreferenceChangedListener(this);
        } else {
            tenBands.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isChecked) {
        if (item.getId() == R.id.preference_use_ten_bands) {
            // toggleBandMode flips the mode instead of applying isChecked. The row and the
            // equalizer therefore stay in step only while each change event stands for exactly one
            // flip.
            EffectManager.getInstance().getEqualizer().toggleBandMode();
        }
    }
}
