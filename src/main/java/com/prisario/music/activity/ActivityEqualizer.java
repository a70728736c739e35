/*
 * Drives the equalizer screen: on/off switch, per-band sliders, a preset name and icon, bass,
 * virtualizer and left/right balance knobs, volume and volume boost bars, and a reverb picker.
 * User input flows one way, from the widget callbacks into EffectManager, VolumeManager or the
 * EqualizerState band levels. State flows back through onEqualizerChanged (an EventBus
 * subscriber), onVolumeChanged and refreshEffectState. initView must finish finding every view
 * before refreshEffectState and the first onEqualizerChanged run, and before the EventBus and
 * volume registrations, because those handlers touch the view fields directly. onDestroy undoes
 * both registrations.
 */
package com.prisario.music.activity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import equalizer.EffectManager;
import equalizer.EqualizerActions;
import equalizer.EqualizerState;
import audio.EqualizerUtil;

import app.audio.VolumeManager;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Effect;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import skin.Theme;

import app.util.ActivityLauncher;
import util.AppConfig;
import util.DensityUtils;
import util.DrawableFactory;
import util.StatusBarUtil;
import util.ColorUtil;
import util.ViewUtil;

import ui.adapter.EqualizerAdapter;

import annotation.Subscribe;
import event.EventBus;

import app.library.ui.TouchDismissHelper;

import app.sort.EqualizerEffectMenu;

import app.core.ToolbarUtils;
import app.core.AdManager;

import feature.FeatureSupport;

import task.Debouncer;

public class ActivityEqualizer extends BaseActivity implements RotateStepBar.OnRotateChangeListener,
        SelectBox.OnSelectChangedListener, SeekBar.OnSeekChangeListener, View.OnClickListener, VolumeManager.VolumeListener {

    private RecyclerView equalizerRecycler;
    private LinearLayoutManager layoutManager;
    private EqualizerAdapter equalizerAdapter;
    private LinearLayout effectBg;
    private ImageView effectIcon;
    private TextView effectName;
    private SelectBox volumeBoostBox, balanceBox;

    private RotateStepBar bassRotateBar, virtualRotateBar, leftRotateBar, rightRotateBar;
    private SelectBox equalizerBox;
    private SeekBar volumeSeekBar, volumeBoostSeekBar;
    private TextView volumeProgressDes, volumeBoostDes, reverbText;
    private TouchDismissHelper interceptHelper;

    private NestedScrollView scrollView;
    private EqualizerActions effectMenu;

    /**
     * Turns parent interception off, or back on, for both scrolling containers at once. A drag on
     * a bar or knob then stays with that control rather than scrolling the page or the horizontal
     * band list.
     */
    private void requestDisallowTouch(boolean disallow) {
        scrollView.requestDisallowInterceptTouchEvent(disallow);
        equalizerRecycler.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * The balance switch governs both knobs and their text labels together.
     */
    private void setBalanceEnabled(boolean enable) {
        leftRotateBar.setEnabled(enable);
        rightRotateBar.setEnabled(enable);
        this.findViewById(R.id.equalizer_left_text).setEnabled(enable);
        this.findViewById(R.id.equalizer_right_text).setEnabled(enable);
    }

    private void setVolumeBoostEnabled(boolean enable) {
        volumeBoostSeekBar.setEnabled(enable);
    }

    @Override
    public void onStartTracking(SeekBar seekBar) {
        requestDisallowTouch(true);
    }

    @Override
    public void onStopTracking(SeekBar seekBar) {
        requestDisallowTouch(false);
    }


    /**
     * Only moves made by the user are written to the managers. Programmatic moves just refresh the
     * percent labels. Sliders other than the two volume bars are treated as band sliders and must
     * carry their band index under seek_bar_index. Worked example: progress 7 of max 15 gives a
     * ratio of 0.4667 and a label of round(46.67) = 47%.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int max = seekBar.getMax();
        if (fromUser) {
            float ratio = (float) progress / (float) max;
            if (seekBar == volumeSeekBar) {
                VolumeManager.getInstance().setVolumeRatio(ratio);
            } else if (seekBar == volumeBoostSeekBar) {
                EffectManager.getInstance().setVolumeBoost(ratio, true);
            } else {
                int index = (int) seekBar.getTag(R.id.seek_bar_index);
                // The 0..1 ratio is converted to a band level by EqualizerUtil before it is stored
                // in the shared EqualizerState.
                int level = EqualizerUtil.ratioToLevel(ratio);
                EffectManager.getInstance().getEqualizerState().setBandLevel(index, level);
            }
        }
        // Band sliders get no label; this percent is used only by the two volume bars.
        int value = Math.round((float) progress / (float) max * 100);
        if (seekBar == volumeSeekBar) {
            volumeProgressDes.setText(value + "%");
        } else if (seekBar == volumeBoostSeekBar) {
            volumeBoostDes.setText(value + "%");
        }
    }

    @Override
    public void onVolumeChanged() {
        // Skipped while the user is holding the bar so an external volume change does not pull it
        // out from under their finger. Worked example: ratio 0.5 with max 15 gives (int)7.5 = 7.
        if (!volumeSeekBar.isPressed()) {
            volumeSeekBar.setProgress((int) (VolumeManager.getInstance().getVolumeRatio() * volumeSeekBar.getMax()));
        }
    }

    public void updateReverb(int mode) {
        // Mode is used directly as an index into the string array, so it must fall within that
        // array.
        String[] ars = getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(ars[mode]);
    }

    /**
     * Copies every stored ratio into its control by scaling it to that control's max and
     * truncating. Equalizer band and preset state are not set here; onEqualizerChanged handles
     * them.
     */
    public void refreshEffectState() {
        updateReverb(EffectManager.getInstance().getReverbMode());
        bassRotateBar.setProgress((int) (EffectManager.getInstance().getBassStrength() * bassRotateBar.getMax()));
        virtualRotateBar.setProgress((int) (EffectManager.getInstance().getVirtualizerStrength() * virtualRotateBar.getMax()));

        volumeSeekBar.setProgress((int) (VolumeManager.getInstance().getVolumeRatio() * volumeSeekBar.getMax()));
        volumeBoostSeekBar.setProgress((int) (EffectManager.getInstance().getVolumeBoost() * volumeBoostSeekBar.getMax()));
        volumeBoostBox.setSelected(EffectManager.getInstance().isVolumeBoostEnabled());

        balanceBox.setSelected(EffectManager.getInstance().isBalanceEnabled());
        leftRotateBar.setProgress((int) (EffectManager.getInstance().getLeftBalance() * leftRotateBar.getMax()));
        rightRotateBar.setProgress((int) (EffectManager.getInstance().getRightBalance() * rightRotateBar.getMax()));
    }


    @Override
    public boolean applySkinToView(Theme theme, Object tag, View view) {
        // Each tag is matched to one widget kind, and the casts assume that kind; unmatched tags
        // fall through to the base class.
        if ("equalizerSelectBox".equals(tag)) {
            Drawable overlay = DrawableFactory.tintDrawable(
                    AppCompatResources.getDrawable(view.getContext(), R.drawable.equalizer_toggle_on_overlay), theme.getAccentColor());
            Drawable toggleOn = AppCompatResources.getDrawable(view.getContext(), R.drawable.equalizer_toggle_on);
            ((ImageView) view).setImageDrawable(ColorUtil.createSelectedDrawable(
                    AppCompatResources.getDrawable(view.getContext(), R.drawable.equalizer_toggle_off),
                    new LayerDrawable(new Drawable[]{toggleOn, overlay}), null));
            return true;
        } else if ("equalizerRotateStepBar".equals(tag)) {
            int disableColor = ActivityLauncher.getColor(view.getContext(), R.color.equalizer_disable_color);
            int backgroundColor = ActivityLauncher.getColor(view.getContext(), R.color.equalizer_background_color);
            RotateStepBar sb = ((RotateStepBar) view);
            sb.setCircleBackgroundColor(backgroundColor);
            sb.setCircleProgressColor(theme.getAccentColor());
            sb.setCircleDisableColor(disableColor);
            // The indicator tint follows view state across three colors: background, accent and
            // disabled.
            sb.setIndicatorOverlayTintList(ColorUtil.createStateColorList(backgroundColor, theme.getAccentColor(), disableColor));
            return true;
        } else if ("equalizerSeekBar".equals(tag)) {
            int disableColor = ActivityLauncher.getColor(view.getContext(), R.color.equalizer_disable_color);
            int backgroundColor = ActivityLauncher.getColor(view.getContext(), R.color.equalizer_background_color);
            int corner = DensityUtils.dp2px(view.getContext(), 4);
            ((SeekBar) view).setThumbOverlayColor(ColorUtil.createEnabledColorList(theme.getAccentColor(), disableColor));
            ((SeekBar) view).setProgressDrawable(DrawableFactory.createLayerProgress(
                    DrawableFactory.createRoundRect(corner, backgroundColor),
                    ColorUtil.createEnabledDrawable(DrawableFactory.createRoundRect(corner, theme.getAccentColor()),
                            DrawableFactory.createRoundRect(corner, disableColor))));
            return true;
        } else if ("equalizerIcon".equals(tag)) {
            int disableColor = ActivityLauncher.getColor(view.getContext(), R.color.equalizer_disable_color);
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtil.createStateColorList(theme.getIconColor(), theme.getAccentColor(), disableColor));
            return true;
        }
        return super.applySkinToView(theme, tag, view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees every touch first. If it consumes one, the views never receive it.
        return interceptHelper.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void initView(View rootView, Bundle bundle) {
        StatusBarUtil.applyStatusBarHeight(this.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.equalizer);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> this.onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_equalizer_type) {
                // After the band-type dialog completes, the adapter is resized to the new band
                // count.
                EqualizerActions.showEqualizerTypeDialog(ActivityEqualizer.this, () ->
                        equalizerAdapter.setBandCount(EqualizerUtil.getBandCount()));
            } else {
                EqualizerActions.showOptions(ActivityEqualizer.this);
            }
            return true;
        });

        ToolbarUtils.enableTitleAutoSize(toolbar);
        // The band-type menu entry is hidden unless feature 1 is reported as supported.
        if (!FeatureSupport.isSupported(1)) {
            toolbar.getMenu().findItem(R.id.menu_equalizer_type).setVisible(false);
        }

        effectMenu = new EqualizerActions(this);

        scrollView = this.findViewById(R.id.equalizer_scroll_view);
        effectBg = this.findViewById(R.id.equalizer_effect_bg);
        effectIcon = this.findViewById(R.id.equalizer_effect_icon);
        effectIcon.setOnClickListener(this);
        // The icon's tint changes with its selected state, which onEqualizerChanged sets from the
        // preset type.
        ImageViewCompat.setImageTintList(effectIcon, ColorUtil.createSelectedColorList(0xffffffff, 0xfffdd63b));
        effectName = this.findViewById(R.id.equalizer_effect_name);
        effectName.setOnClickListener(this);

        equalizerBox = this.findViewById(R.id.equalizer_box);
        equalizerBox.setOnSelectChangedListener(this);
        equalizerRecycler = rootView.findViewById(R.id.equalizer_recycler);
        equalizerAdapter = new EqualizerAdapter(this);
        equalizerAdapter.setBandCount(EqualizerUtil.getBandCount());
        equalizerAdapter.setOnBandChangeListener(this);
        equalizerAdapter.setControlsEnabled(EffectManager.getInstance().isEqualizerEnabled());
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        equalizerRecycler.setLayoutManager(layoutManager);
        equalizerRecycler.setAdapter(equalizerAdapter);

        bassRotateBar = findViewById(R.id.equalizer_bass_rotate);
        bassRotateBar.setOnRotateChangedListener(this);
        virtualRotateBar = findViewById(R.id.equalizer_virtual_rotate);
        virtualRotateBar.setOnRotateChangedListener(this);
        volumeProgressDes = findViewById(R.id.equalizer_volume_progress_des);
        volumeSeekBar = findViewById(R.id.equalizer_volume_progress);
        // The max is the device volume step count, so each step of the bar matches one volume
        // step.
        volumeSeekBar.setMax(VolumeManager.getInstance().getMaxVolume());
        volumeSeekBar.setOnSeekBarChangeListener(this);

        volumeBoostDes = findViewById(R.id.equalizer_volume_boost_progress_des);
        volumeBoostSeekBar = findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeekBar.setOnSeekBarChangeListener(this);
        volumeBoostBox = this.findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);
        reverbText = this.findViewById(R.id.equalizer_reverb);
        View effectReverbLayout = findViewById(R.id.equalizer_reverb_layout);
        effectReverbLayout.setOnClickListener(this);
        effectReverbLayout.setBackground(DrawableFactory.createStateBackground(0x1a000000, 0x33ffffff));

        balanceBox = findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        leftRotateBar = findViewById(R.id.equalizer_left_rotate);
        leftRotateBar.setOnRotateChangedListener(this);
        rightRotateBar = findViewById(R.id.equalizer_right_rotate);
        rightRotateBar.setOnRotateChangedListener(this);

        interceptHelper = new TouchDismissHelper(this);
        interceptHelper.setTarget(equalizerBox);
        // The helper gets the equalizer switch as its target, plus the views listed here as
        // touchable.
        interceptHelper.addTouchableViews(effectBg, equalizerRecycler, effectReverbLayout, bassRotateBar, virtualRotateBar);
        // These two calls push the stored state into the views before any external event can
        // arrive.
        refreshEffectState();
        onEqualizerChanged(new EqualizerState.EqualizerChange(true, true, false, true));
        // Registration comes last, after every field the handlers read has been assigned.
        EventBus.getInstance().register(this);
        VolumeManager.getInstance().addVolumeListener(this);
        // A null bundle means a fresh start rather than a recreation, so the ad request is skipped
        // on recreation.
        if (bundle == null) {
            AdManager.showFeaturesAdDefault(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    public void onRotateTouch(RotateStepBar rotateBar, boolean start) {
        // The knob reports true when a touch starts and false when it ends, and that value toggles
        // parent interception.
        requestDisallowTouch(start);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.equalizer_effect_icon) {
            // The icon is selected only when the current preset's type is 1. In that case the icon
            // opens the save dialog; otherwise it opens the preset menu anchored at the effect
            // background.
            if (effectIcon.isSelected()) {
                effectMenu.showSaveDialog();
            } else {
                new EqualizerEffectMenu(this, effectMenu).show(effectBg);
            }
        } else if (id == R.id.equalizer_effect_name) {
            new EqualizerEffectMenu(this, effectMenu).show(effectBg);
        } else if (id == R.id.equalizer_reverb_layout) {
            effectMenu.showReverbDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations from initView are undone before teardown so no event reaches
        // destroyed views.
        EventBus.getInstance().unregister(this);
        VolumeManager.getInstance().removeVolumeListener(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerState.EqualizerChange change) {
        if (AppConfig.DEBUG) {
            Log.e("ActivityEqualizer", "onEqualizerChanged:" + change.toString());
        }
        // The three flags are checked independently, so one change can update several parts of the
        // screen.
        EqualizerState state = EffectManager.getInstance().getEqualizerState();
        if (change.isEnabledChanged()) {
            boolean enable = EffectManager.getInstance().isEqualizerEnabled();
            // The enabled flag decides whether the sliders, preset row, bass section and reverb
            // row are usable, and it also sets the switch's selected state.
            equalizerAdapter.setControlsEnabled(enable);
            effectBg.setEnabled(enable);
            effectIcon.setEnabled(enable);
            effectName.setEnabled(enable);
            equalizerBox.setSelected(enable);
            ViewUtil.setViewEnabled(this.findViewById(R.id.equalizer_bass_parent), enable);
            ViewUtil.setViewEnabled(this.findViewById(R.id.equalizer_reverb_layout), enable);
        }

        if (change.isEffectChanged()) {
            Effect effect = state.getEffect();
            effectName.setText(effect.getName(this));
            // Type 1 presets show a fixed save icon in selected state. Every other type shows that
            // preset's icon from EqualizerEffectMenu, unselected.
            if (effect.getType() != 1) {
                effectIcon.setSelected(false);
                effectIcon.setImageResource(EqualizerEffectMenu.getEffectIcon(effect));
            } else {
                effectIcon.setSelected(true);
                effectIcon.setImageResource(R.drawable.vector_equalizer_save);
            }
        }

        if (change.isBandChanged()) {
            if (equalizerAdapter != null) {
                equalizerAdapter.resetAnimation();
            }
        }
    }

    @Override
    public void onRotateChanged(RotateStepBar rotateBar, int progress) {
        // All four knobs share one debounce key and a 150 delay. The progress and knob are
        // captured in the task, so the ratio is computed from the values of that callback. Worked
        // example: progress 50 of max 100 gives a ratio of 0.5.
        Debouncer.debounce("EqualizerActivity-onRotateChange", new Runnable() {
            @Override
            public void run() {
                float ratio = (float) progress / (float) rotateBar.getMax();
                if (rotateBar == bassRotateBar) {
                    EffectManager.getInstance().setBassStrength(ratio, true);
                } else if (rotateBar == virtualRotateBar) {
                    EffectManager.getInstance().setVirtualizerStrength(ratio, true);
                } else if (rotateBar == leftRotateBar) {
                    EffectManager.getInstance().setLeftBalance(ratio);
                } else if (rotateBar == rightRotateBar) {
                    EffectManager.getInstance().setRightBalance(ratio);
                }
            }
        }, 150);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean isUserAction, boolean selected) {
        // The equalizer switch only writes the user's choice. Its controls are enabled later,
        // through the enabled flag in onEqualizerChanged.
        if (this.equalizerBox == selectBox) {
            if (isUserAction) {
                EffectManager.getInstance().setEqualizerEnabled(selected, true);
            }
        } else if (volumeBoostBox == selectBox) {
            // The linked control is enabled or disabled for both user and programmatic changes.
            // Only user actions are written back, so restoring state does not echo into
            // EffectManager.
            setVolumeBoostEnabled(selected);
            if (isUserAction) {
                EffectManager.getInstance().setVolumeBoostEnabled(selected, true);
            }
        } else if (balanceBox == selectBox) {
            setBalanceEnabled(selected);
            if (isUserAction) {
                EffectManager.getInstance().setBalanceEnabled(selected, true);
            }
        }
    }
}
