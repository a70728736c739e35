/*
 * Binds an equalizer screen to the EqualizerSettings and VolumeModule singletons. initViews wires
 * five band seek bars, rotary knobs, seek bars and select boxes to this activity as their
 * listener, then loads the stored values into them. User edits arrive in onSeekChanged,
 * onRotateChanged and onSelectChanged, are turned into fractions of each control's range and
 * written back to the settings. refreshEffect and applyEffectBands push settings back into the
 * views. The touch and scroll-lock callbacks stop the surrounding NestedScrollView from taking
 * over a drag while a control is being moved.
 */
package com.prisario.music.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.dialog.EffectDialogManager;
import com.prisario.music.dialog.EffectPopup;
import com.prisario.music.entity.Effect;
import com.prisario.music.model.equalizer.EqualizerBandNames;
import com.prisario.music.model.equalizer.EqualizerMenu;
import com.prisario.music.model.equalizer.EqualizerSettings;
import equalizer.EffectManager;
import com.prisario.music.model.player.module.VolumeModule;
import com.prisario.music.util.ThemeUtil;
import com.prisario.music.view.OnRotateChangeListener;
import com.prisario.music.view.OnSeekChangeListener;
import com.prisario.music.view.OnSelectChangeListener;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import util.StatusBarUtil;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends BaseActivity implements View.OnClickListener, OnRotateChangeListener, OnSeekChangeListener, OnSelectChangeListener {
    private EqualizerMenu menu;
    SeekBar volumeSeek;
    /**
     * Holds the five band bars in band order, so list index i matches the Integer tag stored on
     * each bar and the band index passed to setBandLevel.
     */
    private final List<SeekBar> bandSeekBars = new ArrayList(5);
    private Handler handler;
    private SelectBox effectBox;
    private LinearLayout effectBg;
    private ImageView effectIcon;
    private TextView effectName;
    private NestedScrollView scrollView;
    private TextView reverbText;
    private RotateStepBar bassRotate;
    private RotateStepBar virtualRotate;
    private SelectBox volumeBoostBox;
    private SeekBar volumeBoostSeek;
    private SelectBox balanceBox;
    private RotateStepBar leftRotate;
    private RotateStepBar rightRotate;
    /**
     * Holds the most recently shown popup so dismissEffectPopup can close it; each click that
     * opens a popup replaces it.
     */
    private EffectPopup effectPopup;

    @Override
    protected final void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.equalizer);
        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setNavigationOnClickListener(new EqualizerNavListener(this));
        this.menu = new EqualizerMenu(this);
        this.handler = new Handler();
        this.scrollView = (NestedScrollView) findViewById(R.id.equalizer_scroll_view);
        this.effectBg = (LinearLayout) findViewById(R.id.equalizer_effect_bg);
        this.effectIcon = (ImageView) findViewById(R.id.equalizer_effect_icon);
        this.effectIcon.setOnClickListener(this);
        this.effectName = (TextView) findViewById(R.id.equalizer_effect_name);
        this.effectName.setOnClickListener(this);
        // setCompoundDrawables draws a drawable using its own bounds, so the arrow gets its bounds
        // set from its minimum size first; otherwise it would have zero size.
        Drawable end = getResources().getDrawable(R.drawable.vector_expand_more);
        end.setBounds(0, 0, end.getMinimumWidth(), end.getMinimumHeight());
        this.effectName.setCompoundDrawables(null, null, end, null);
        this.effectBox = (SelectBox) findViewById(R.id.equalizer_box);
        this.effectBox.setOnSelectChangeListener(this);
        ViewGroup viewParent = (ViewGroup) findViewById(R.id.equalizer_seek_parent);
        this.bandSeekBars.clear();
        // Band items sit at the odd child positions of the seek parent (i*2+1 gives 1, 3, 5, 7,
        // 9); for example, band 2 is child 5.
        for (int i = 0; i < 5; i++) {
            View child = viewParent.getChildAt((i * 2) + 1);
            SeekBar seek = (SeekBar) child.findViewById(R.id.equalizer_item_seek);
            seek.setDescriptionRange(-15, 15);
            seek.setOnSeekBarChangeListener(this);
            // The tag carries the band index so onSeekChanged can tell which band a moved bar
            // controls.
            seek.setTag(R.id.selected_view, Integer.valueOf(i));
            this.bandSeekBars.add(seek);
            ((TextView) child.findViewById(R.id.equalizer_item_text)).setText(EqualizerBandNames.getName(i));
        }
        this.bassRotate = (RotateStepBar) findViewById(R.id.equalizer_bass_rotate);
        this.bassRotate.setOnRotateChangeListener(this);
        this.virtualRotate = (RotateStepBar) findViewById(R.id.equalizer_virtual_rotate);
        this.virtualRotate.setOnRotateChangeListener(this);
        this.volumeSeek = (SeekBar) findViewById(R.id.equalizer_volume_progress);
        this.volumeSeek.setOnSeekBarChangeListener(this);
        this.volumeBoostSeek = (SeekBar) findViewById(R.id.equalizer_volume_boost_progress);
        this.volumeBoostSeek.setOnSeekBarChangeListener(this);
        this.volumeBoostBox = (SelectBox) findViewById(R.id.equalizer_volume_boost_box);
        this.volumeBoostBox.setOnSelectChangeListener(this);
        this.reverbText = (TextView) findViewById(R.id.equalizer_reverb);
        findViewById(R.id.equalizer_reverb_layout).setOnClickListener(this);
        this.balanceBox = (SelectBox) findViewById(R.id.equalizer_balance_box);
        this.balanceBox.setOnSelectChangeListener(this);
        this.leftRotate = (RotateStepBar) findViewById(R.id.equalizer_left_rotate);
        // The stored fraction times the step count gives the knob step, truncated by the cast; for
        // example, 0.5 on a 20-step knob gives step 10.
        this.leftRotate.setStep((int) (EqualizerSettings.getInstance().getLeft() * ((float) this.leftRotate.getStepCount())));
        this.leftRotate.setOnRotateChangeListener(this);
        this.rightRotate = (RotateStepBar) findViewById(R.id.equalizer_right_rotate);
        this.rightRotate.setStep((int) (EqualizerSettings.getInstance().getRight() * ((float) this.rightRotate.getStepCount())));
        this.rightRotate.setOnRotateChangeListener(this);
        // menu is already assigned at this point, so refreshEffect's null check passes and the
        // effect icon, name, reverb label, band bars and effect box are all filled in.
        refreshEffect();
        // The volume fraction is scaled to the bar's maximum; for example, 0.4 with a maximum of
        // 100 gives progress 40.
        this.volumeSeek.setProgress((int) (VolumeModule.getInstance().getVolume() * this.volumeSeek.getMax()));
        this.bassRotate.setStep((int) (EqualizerSettings.getInstance().getBass() * ((float) this.bassRotate.getStepCount())));
        this.volumeBoostSeek.setProgress((int) (EqualizerSettings.getInstance().getVolumeBoost() * this.volumeBoostSeek.getMax()));
        this.virtualRotate.setStep((int) (EqualizerSettings.getInstance().getVirtual() * ((float) this.virtualRotate.getStepCount())));
        this.bassRotate.setOnRotateChangeListener(this);
        this.virtualRotate.setOnRotateChangeListener(this);
        this.volumeBoostBox.setSelected(EqualizerSettings.getInstance().isVolumeBoostEnabled());
        this.balanceBox.setSelected(EqualizerSettings.getInstance().isBalanceEnabled());
        // The theme is applied only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            ThemeUtil.applyTheme(this, false);
        }
    }

    @Override
    protected final boolean isStatusBarPadded() {
        return false;
    }

    /**
     * While disallow is true, the scroll view does not intercept touch events, so a drag on a bar
     * or knob is not turned into a scroll.
     */
    private void requestDisallowIntercept(boolean disallow) {
        this.scrollView.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public final void onScrollLock() {
        requestDisallowIntercept(true);
    }

    @Override
    public final void onRotateChanged(RotateStepBar bar, int step) {
        // The step is turned back into a fraction (step 5 of 10 gives 0.5). Bass and virtual are
        // saved with a second argument of true, while the balance knobs use the one-argument
        // setters.
        float f = ((float) step) / ((float) bar.getStepCount());
        if (bar == this.bassRotate) {
            EqualizerSettings.getInstance().setBass(f, true);
        } else if (bar == this.virtualRotate) {
            EqualizerSettings.getInstance().setVirtual(f, true);
        } else if (bar == this.leftRotate) {
            EqualizerSettings.getInstance().setLeft(f);
        } else if (bar == this.rightRotate) {
            EqualizerSettings.getInstance().setRight(f);
        }
    }

    @Override
    public final void onSeekChanged(SeekBar seekBar, int progress, boolean isUser) {
        // Only user-made changes are written back, so the setProgress calls in initViews and
        // applyEffectBands do not feed values into the settings again.
        if (isUser) {
            float f = ((float) progress) / ((float) seekBar.getMax());
            if (seekBar == this.volumeSeek) {
                VolumeModule volumeModule = VolumeModule.getInstance();
                // The fraction is scaled to the module's maximum volume and truncated; for
                // example, a maximum of 15 with f = 0.5 gives volume 7.
                volumeModule.setVolume((int) (((float) volumeModule.getMaxVolume()) * f));
            } else if (seekBar == this.volumeBoostSeek) {
                EqualizerSettings.getInstance().setVolumeBoost(f, true);
            } else {
                // Any bar that is neither volume nor boost is treated as a band bar and must carry
                // the index tag. After the level is stored, the current effect is read again and
                // the icon and name are refreshed from it.
                int index = ((Integer) seekBar.getTag(R.id.selected_view)).intValue();
                EqualizerSettings.getInstance().setBandLevel(index, f);
                Effect effect = EqualizerSettings.getInstance().getCurrentEffect();
                updateEffectIcon(effect);
                setEffectName(effect.getName());
            }
        }
    }

    @Override
    public final void onTouchDown() {
        requestDisallowIntercept(true);
    }

    @Override
    public final void onTouchUp() {
        requestDisallowIntercept(false);
    }

    @Override
    public final void onSelectChanged(SelectBox box, boolean isUser, boolean checked) {
        // Turning the effect box off disables the effect header, band, bass and reverb sections
        // and dims the icon and name to half alpha. Settings are written only when the user made
        // the change, so setSelected calls from code just update the views.
        if (this.effectBox == box) {
            this.effectBg.setEnabled(checked);
            this.effectIcon.setEnabled(checked);
            this.effectName.setEnabled(checked);
            this.effectIcon.setAlpha(checked ? 1.0f : 0.5f);
            this.effectName.setAlpha(checked ? 1.0f : 0.5f);
            ViewUtil.setEnabledRecursive(findViewById(R.id.equalizer_seek_parent), checked, null);
            ViewUtil.setEnabledRecursive(findViewById(R.id.equalizer_bass_parent), checked, null);
            ViewUtil.setEnabledRecursive(findViewById(R.id.equalizer_reverb_layout), checked, null);
            if (isUser) {
                EqualizerSettings.getInstance().setEffectEnabled(checked, true);
            }
        } else if (this.volumeBoostBox == box) {
            this.volumeBoostSeek.setEnabled(checked);
            if (isUser) {
                EqualizerSettings.getInstance().setVolumeBoostEnabled(checked, true);
            }
        } else if (this.balanceBox == box) {
            this.leftRotate.setEnabled(checked);
            this.rightRotate.setEnabled(checked);
            findViewById(R.id.equalizer_left_text).setEnabled(checked);
            findViewById(R.id.equalizer_right_text).setEnabled(checked);
            if (isUser) {
                EqualizerSettings.getInstance().setBalanceEnabled(checked, true);
            }
        }
    }

    public final void setEffectName(String text) {
        this.effectName.setText(text);
    }

    public final void setReverbName(int index) {
        String[] names = getResources().getStringArray(R.array.equize_reverb);
        // index must fall inside the reverb string array; an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        this.reverbText.setText(names[index]);
    }

    public final void applyEffectBands(Effect effect) {
        for (int i = 0; i < this.bandSeekBars.size(); i++) {
            SeekBar seek = this.bandSeekBars.get(i);
            // Maps a band level in [-1500, 1500] onto the seek bar's range
            int progress = (int) (((((((float) effect.getBandLevel(i)) * 0.5f) / 1500.0f) + 0.5f) * ((float) seek.getMax())));
            // The static animation flag applies to one pass over all bars and is cleared right
            // after the loop, so later calls set progress directly unless the flag is raised
            // again.
            if (SeekBar.isAnimation) {
                seek.setProgressAnimation(progress);
            } else {
                seek.setProgress(progress);
            }
        }
        SeekBar.isAnimation = false;
    }

    @Override
    public final void refreshEffect() {
        Effect effect = EqualizerSettings.getInstance().getCurrentEffect();
        // menu is set in initViews alongside the views used below, so a call before that point
        // skips the view updates.
        if (this.menu != null) {
            updateEffectIcon(effect);
            setEffectName(effect.getName());
            setReverbName(EqualizerSettings.getInstance().getReverbIndex());
            applyEffectBands(effect);
            this.effectBox.setSelected(EqualizerSettings.getInstance().isEffectEnabled());
        }
    }

    public final void updateEffectIcon(Effect effect) {
        int type = effect.getType();
        // Types above 1 get a preset icon picked by their position in EffectManager's list. Other
        // types get the save icon and the selected state, and onClick uses that state to open the
        // effect dialog instead of the popup.
        if (type > 1) {
            this.effectIcon.setSelected(false);
            ArrayList<Effect> effects = EffectManager.getInstance().getEffects();
            // With the first entry dropped, the first item matching both type and name supplies
            // targetIndex. If nothing matches, targetIndex stays 0.
            effects.remove(0);
            int targetIndex = 0;
            int n = 0;
            while (n < effects.size()) {
                Effect item = (Effect) effects.get(n);
                if (type != item.getType() || !effect.getName().equals(item.getName())) {
                    n++;
                } else {
                    targetIndex = n;
                    break;
                }
            }
            // An index of 22 or more falls back to the first icon, so only indices 0 to 21 are
            // used to look up EFFECT_ICONS.
            if (targetIndex >= 22) {
                this.effectIcon.setImageResource(EffectPopup.EFFECT_ICONS[0]);
            } else {
                this.effectIcon.setImageResource(EffectPopup.EFFECT_ICONS[targetIndex]);
            }
        } else {
            this.effectIcon.setSelected(true);
            this.effectIcon.setImageResource(R.drawable.vector_equalizer_save);
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    public final void dismissEffectPopup() {
        if (this.effectPopup != null) {
            this.effectPopup.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.equalizer_effect_icon:
                // A selected icon (the save state set by updateEffectIcon) opens the effect
                // dialog; otherwise a new popup anchored to the effect background is shown.
                if (this.effectIcon.isSelected()) {
                    EffectDialogManager.getInstance().show(b(), null);
                    return;
                }
                this.effectPopup = new EffectPopup(this, this.effectBg);
                this.effectPopup.show();
                return;
            case R.id.equalizer_effect_name:
                this.effectPopup = new EffectPopup(this, this.effectBg);
                this.effectPopup.show();
                return;
            case R.id.equalizer_reverb_layout:
                this.menu.showReverbMenu();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only one item is added, so onOptionsItemSelected shows help for any item it receives.
        menu.add(R.string.help);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.menu.showHelp();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        // Key codes 24 and 25 are Android's volume up and volume down keys. After the base class
        // has handled the key, a runnable is posted 100 ms later, and the base class's result is
        // returned unchanged.
        if (keyCode == 25 || keyCode == 24) {
            this.handler.postDelayed(new VolumeKeyRunnable(this), 100L);
        }
        return result;
    }
}
