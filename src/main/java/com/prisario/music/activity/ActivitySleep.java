/*
 * Lets the user pick a sleep-timer length: off, a 10, 20, 30, 60 or 90-minute preset, or a custom
 * number of minutes. It also sets what happens when the timer ends and a timer-after-play flag.
 * Selections only change sleepMinutes, timerEnabled and the check marks. Nothing starts until the
 * back key or the toolbar arrow calls applyTimer, which starts the timer through
 * PlayerStateNotifier when timerEnabled is set and then ends the screen. The screen registers as a
 * PlayerStateNotifier listener in initView and unregisters in onDestroy, resetting its selection
 * when the timer reports finishing. The after-timer operation and the timer-after-play flag are
 * stored in MusicPreferences as soon as they change.
 */
package com.prisario.music.activity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.audio.PlayerStateNotifier;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import timer.SleepTimerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import theme.ThemeManager;

import util.StatusBarUtil;
import util.TextInputUtil;
import util.ToastUtil;

import dialog.BaseDialog;
import dialog.DialogUtils;

import app.core.AppUtils;
import app.core.MusicPreferences;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, PlayerStateNotifier.Listener {
    private ImageView closeCheck;
    private ImageView check10;
    private ImageView check20;
    private ImageView check30;
    private ImageView check60;
    private ImageView check90;
    private ImageView customCheck;
    private EditText customEdit;
    private TextView operationText;
    private ImageView playCheckbox;
    /**
     * Minutes of the chosen preset, with 0 meaning off. For the custom choice, applyTimer reads
     * the edit field instead.
     */
    private int sleepMinutes;
    /**
     * Starts false, so leaving without touching anything leaves the timer untouched; any selection
     * or edit sets it.
     */
    private boolean timerEnabled;

    private void resetSelection() {
        closeCheck.setSelected(false);
        check10.setSelected(false);
        check20.setSelected(false);
        check30.setSelected(false);
        check60.setSelected(false);
        check90.setSelected(false);
        customCheck.setSelected(false);
    }

    private void applyTimer() {
        if (timerEnabled) {
            int time;
            if (customCheck.isSelected()) {
                // Empty or non-numeric text leaves time at 0, and so does an entry of 0. Either
                // case shows an error toast and returns without leaving the screen.
                time = 0;
                try {
                    time = Integer.parseInt(customEdit.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (time == 0) {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
            } else {
                time = sleepMinutes;
            }
            // The off choice also arrives here, passing 0 minutes.
            PlayerStateNotifier.getInstance().startTimer(this, time, TimeUnit.MINUTES, new SleepTimerCallback());
        }
        // Reached also when timerEnabled is false, so back always leaves unless the custom entry
        // was rejected.
        AndroidUtil.end(this);
    }

    private void updateSelection() {
        resetSelection();
        int minutes = sleepMinutes;
        // Zero or negative selects off. Any other value that matches no preset, such as 45,
        // selects the custom row.
        if (minutes <= 0) {
            closeCheck.setSelected(true);
        } else if (minutes == 10) {
            check10.setSelected(true);
        } else if (minutes == 20) {
            check20.setSelected(true);
        } else if (minutes == 30) {
            check30.setSelected(true);
        } else if (minutes == 60) {
            check60.setSelected(true);
        } else if (minutes == 90) {
            check90.setSelected(true);
        } else {
            customCheck.setSelected(true);
        }
    }

    private void updateOperationText() {
        int operationType = MusicPreferences.getInstance().getAfterTimerOperation();
        // 0 means stop playing and any other value means exit player, matching the item order in
        // showOperationDialog.
        if (operationType == 0) {
            operationText.setText(R.string.sleep_stop_playing);
        } else {
            operationText.setText(R.string.sleep_exit_player);
        }
    }

    private void selectCustom() {
        resetSelection();
        customCheck.setSelected(true);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Starts from the current timer so its option shows as selected.
        sleepMinutes = PlayerStateNotifier.getInstance().getTimerMinutes();
        StatusBarUtil.addStatusBarPadding(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View closeItem = findViewById(R.id.sleep_item_close);
        closeCheck = (ImageView) closeItem.findViewById(R.id.sleep_item_close_check);
        closeItem.setOnClickListener(this);
        View item10 = findViewById(R.id.sleep_item_10);
        check10 = (ImageView) item10.findViewById(R.id.sleep_item_10_check);
        item10.setOnClickListener(this);
        View item20 = findViewById(R.id.sleep_item_20);
        check20 = (ImageView) item20.findViewById(R.id.sleep_item_20_check);
        item20.setOnClickListener(this);
        View item30 = findViewById(R.id.sleep_item_30);
        check30 = (ImageView) item30.findViewById(R.id.sleep_item_30_check);
        item30.setOnClickListener(this);
        View item60 = findViewById(R.id.sleep_item_60);
        check60 = (ImageView) item60.findViewById(R.id.sleep_item_60_check);
        item60.setOnClickListener(this);
        View item90 = findViewById(R.id.sleep_item_90);
        check90 = (ImageView) item90.findViewById(R.id.sleep_item_90_check);
        item90.setOnClickListener(this);
        View itemCustom = findViewById(R.id.sleep_item_custom);
        customCheck = (ImageView) itemCustom.findViewById(R.id.sleep_item_custom_check);
        customEdit = (EditText) itemCustom.findViewById(R.id.sleep_item_custom_edit);
        itemCustom.setOnClickListener(this);
        customEdit.setOnFocusChangeListener(this);
        // Applies the unfocused white tint before the user touches the field.
        onFocusChange(customEdit, false);
        updateSelection();
        if (customCheck.isSelected()) {
            // The text is set before the watcher is attached below. Otherwise this setText would
            // call onTextChanged and set timerEnabled just by opening the screen.
            customEdit.setText(String.valueOf(sleepMinutes));
        }
        // Caps the entry at four characters, so an all-digit custom value is at most 9999 minutes.
        TextInputUtil.setMaxLength(customEdit, 4);
        customEdit.addTextChangedListener(this);
        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = findViewById(R.id.sleep_item_operation_text);
        playCheckbox = findViewById(R.id.checkbox);
        updateOperationText();
        playCheckbox.setSelected(MusicPreferences.getInstance().isTimerAfterPlay());
        // Removed again in onDestroy.
        PlayerStateNotifier.getInstance().addListener(this);
    }

    @Override
    public void onTimerStateChanged(int state, long position) {
        // State 2: the timer has finished, reset the selection
        if (state == 2) {
            sleepMinutes = 0;
            // setText fires onTextChanged, which selects custom and sets timerEnabled. The two
            // lines after it undo that, so this order must stay.
            customEdit.setText(String.valueOf(15));
            timerEnabled = false;
            updateSelection();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    public void onBackPressed() {
        // Does not call super; applyTimer ends the screen itself, and only a rejected custom value
        // keeps it open. The toolbar arrow comes here too.
        applyTimer();
    }

    @Override
    public void onClick(View v) {
        boolean selected = true;
        switch (v.getId()) {
            case R.id.sleep_item_10:
                timerEnabled = true;
                sleepMinutes = 10;
                updateSelection();
                return;
            case R.id.sleep_item_20:
                timerEnabled = true;
                sleepMinutes = 20;
                updateSelection();
                return;
            case R.id.sleep_item_30:
                timerEnabled = true;
                sleepMinutes = 30;
                updateSelection();
                return;
            case R.id.sleep_item_60:
                timerEnabled = true;
                sleepMinutes = 60;
                updateSelection();
                return;
            case R.id.sleep_item_90:
                timerEnabled = true;
                sleepMinutes = 90;
                updateSelection();
                return;
            case R.id.sleep_item_close:
                // Off also sets timerEnabled, so applyTimer passes 0 minutes to startTimer.
                timerEnabled = true;
                sleepMinutes = 0;
                updateSelection();
                return;
            case R.id.sleep_item_custom:
                // sleepMinutes is kept as it is; while custom is selected, applyTimer reads the
                // minutes from the edit field.
                timerEnabled = true;
                selectCustom();
                return;
            case R.id.sleep_item_operation_1:
                showOperationDialog();
                return;
            case R.id.sleep_item_operation_2:
                // Toggles the check and stores the new state at once, independently of applyTimer.
                ImageView imageView = playCheckbox;
                if (playCheckbox.isSelected()) {
                    selected = false;
                }
                imageView.setSelected(selected);
                MusicPreferences.getInstance().setTimerAfterPlay(playCheckbox.isSelected());
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no timer callback reaches the screen while it is being
        // destroyed.
        PlayerStateNotifier.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Drawable drawable = customEdit.getBackground();
        if (drawable != null) {
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            // Focused uses the current theme color and unfocused uses opaque white. SRC_ATOP keeps
            // the background's shape and replaces its color.
            int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            if (!hasFocus) {
                color = 0xFFFFFFFF;
            }
            drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
        }
    }

    private void showOperationDialog() {
        List<String> items = new ArrayList<>(2);
        items.add(getString(R.string.sleep_stop_playing));
        items.add(getString(R.string.sleep_exit_player));
        BaseDialog.Builder builder = AppUtils.createListDialogStyle(this);
        builder.items = items;
        // Item positions double as the stored operation values, so index 0 is stop playing and 1
        // is exit player.
        builder.checkedIndex = MusicPreferences.getInstance().getAfterTimerOperation();
        builder.onItemClickListener = (adapterView, view, position, id) -> {
            // Closes the list dialog first, then stores the picked position and refreshes the
            // label.
            DialogUtils.dismissAll();
            MusicPreferences.getInstance().setAfterTimerOperation(position);
            updateOperationText();
        };
        BaseDialog.show(this, builder);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change, including the setText in onTimerStateChanged, selects the custom row and
        // enables the timer.
        selectCustom();
        if (!timerEnabled) {
            timerEnabled = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


}
