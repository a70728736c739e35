/*
 * Builds the header view of the effect group screen and wires its controls straight to
 * EffectManager and VolumeManager. The controls are the group name, an on/off toggle, a volume
 * seek bar and a boost button shown only where boost is supported. The constructor inflates and
 * wires everything once. bind then sets the name and toggle from an EffectGroupItem, and
 * refreshVolume pulls the current volume into the seek bar.
 */
package app.library.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import effect.BoostSupport;
import equalizer.EffectManager;
import effect.EffectPresetStore;

import app.audio.VolumeManager;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import effectgroup.EffectGroup;
import effect.EffectGroupItem;

import theme.ThemeManager;

import util.StatusBarUtil;

public class EffectGroupHeader {
    private final ActivityEffectGroup activity;
    private final View rootView;
    private TextView nameView;
    private SelectBox selectBox;
    private SeekBar volumeSeek;

    public EffectGroupHeader(ActivityEffectGroup activityEffectGroup, RecyclerView recyclerView) {
        this.activity = activityEffectGroup;
        // Inflating against the RecyclerView with attachToRoot false gives the header proper
        // layout params while leaving attachment to the list.
        this.rootView = activityEffectGroup.getLayoutInflater().inflate(R.layout.activity_effect_group_header, recyclerView, false);
        StatusBarUtil.setStatusBarHeight(this.rootView.findViewById(R.id.status_bar_space));
        this.nameView = (TextView) this.rootView.findViewById(R.id.effect_group_name);
        this.selectBox = (SelectBox) this.rootView.findViewById(R.id.effect_group_select);
        this.selectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
                // Only user taps change the effect state, so setSelected calls from bind do not
                // feed back into EffectManager.
                if (fromUser) {
                    EffectManager.getInstance().setEffectEnabled(selected, true);
                }
            }
        });
        this.volumeSeek = (SeekBar) this.rootView.findViewById(R.id.effect_group_volume_seek);
        // The maximum comes from VolumeManager, so one seek-bar step equals one volume step.
        this.volumeSeek.setMax(VolumeManager.getInstance().getMaxVolume());
        this.volumeSeek.setProgress(VolumeManager.getInstance().getVolume());
        this.volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is dragged, the RecyclerView is kept from stealing the gesture
                // as a scroll. The flag is released when tracking stops.
                recyclerView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags set the volume, so setProgress from refreshVolume does not write
                // the value back.
                if (fromUser) {
                    VolumeManager.getInstance().setVolume(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recyclerView.requestDisallowInterceptTouchEvent(false);
            }
        });
        View boostView = this.rootView.findViewById(R.id.effect_group_boost);
        if (!BoostSupport.supported) {
            // Gone, so the boost button takes no layout space on devices without boost.
            boostView.setVisibility(View.GONE);
        } else {
            boostView.setSelected(EffectManager.getInstance().isBoostEnabled());
            boostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new state is flipped on the view first and then read back for both the
                    // enable call and the floor check.
                    view.setSelected(!view.isSelected());
                    EffectManager.getInstance().setBoostEnabled(view.isSelected(), true);
                    // Turning boost on with a value below 0.3 raises it to 0.3, so 0.1 becomes 0.3
                    // while 0.5 stays. Turning boost off leaves the value as it is.
                    if (view.isSelected() && EffectManager.getInstance().getBoostValue() < 0.3f) {
                        EffectManager.getInstance().setBoostValue(0.3f, true);
                    }
                }
            });
        }
        ((TextView) this.rootView.findViewById(R.id.effect_group_tip_1)).append(" : ");
        ((TextView) this.rootView.findViewById(R.id.effect_group_tip_2)).append(" : ");
        // The theme is applied only after every child view has been set up.
        ThemeManager.getInstance().applyTheme(this.rootView, this.activity);
    }

    public View getView() {
        return this.rootView;
    }

    public void bind(EffectGroupItem effectGroupItem) {
        EffectGroup effectGroup = effectGroupItem.getGroup();
        // Any id other than -1 shows the group's own name, with name and toggle selected. For -1
        // the name comes from the group for the current preset id, and both are unselected.
        if (effectGroup.getId() != -1) {
            this.nameView.setText(effectGroup.getName(this.activity));
            this.selectBox.setSelected(true);
            this.nameView.setSelected(true);
            return;
        }
        this.nameView.setText(EffectGroup.fromId(EffectPresetStore.getCurrentPresetId(), true).getName(this.activity));
        this.nameView.setSelected(false);
        this.selectBox.setSelected(false);
    }

    public void refreshVolume() {
        // While the user holds the seek bar, external volume changes are not pushed in, so the
        // drag is not overridden.
        if (this.volumeSeek.isPressed()) {
            return;
        }
        this.volumeSeek.setProgress(VolumeManager.getInstance().getVolume());
    }
}
