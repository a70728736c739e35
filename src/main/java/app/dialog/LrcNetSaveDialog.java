/*
 * Shows a bottom dialog with an editable copy of a lyric text and hands the edited text to the
 * hosting search activity when confirmed. create stores the text in PreferenceUtils and attaches
 * an empty argument Bundle. createContentView reads the text back only when arguments exist and
 * fills the input with it. interpretTag styles the tagged input, its frame and the two buttons for
 * light or dark dialogs. The confirm button rejects empty input with a toast; otherwise it
 * dismisses and calls saveLyric, so the host must be an ActivityLrcNetSearch.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import java.util.Arrays;

import dialog.BaseBottomDialog;
import skin.Theme;
import util.DensityUtils;
import util.DrawableFactory;
import util.PreferenceUtils;
import util.ScreenUtil;
import util.TextInputUtil;
import util.ToastUtil;
import util.ViewUtil;

public class LrcNetSaveDialog extends BaseBottomDialog implements View.OnClickListener {

    /**
     * Filled in createContentView from the stored value; stays null if the dialog has no
     * arguments.
     */
    private String lyricContent;
    private EditText input;

    public static LrcNetSaveDialog create(String lyricContent) {
        LrcNetSaveDialog dialog = new LrcNetSaveDialog();
        // The Bundle carries nothing itself, but its presence is what lets createContentView load
        // the stored lyric text under the same key.
        Bundle bundle = new Bundle();
        PreferenceUtils.put("DialogLyricNetSave_lyricContent", lyricContent);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        return 16;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText text = (EditText) view;
            text.setTextColor(theme.getTextColor());
            text.setHintTextColor(theme.getHintColor());
            text.setHintTextColor(theme.isLightDialog() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtil.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        }
        if ("dialogEditTextBackground".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            // The frame is a 1.5dp outline with 8dp corners and no fill; the outline is black at
            // about 10% alpha on light dialogs and white at about 15% on dark ones.
            drawable.setStroke(DensityUtils.dpToPx(view.getContext(), 1.5F), theme.isLightDialog() ? 0x1A000000 : 0x26FFFFFF);
            drawable.setCornerRadius(DensityUtils.dpToPx(view.getContext(), 8));
            ViewUtil.setBackground(view, drawable);
            return true;
        }
        if ("dialogButtonCancel".equals(tag)) {
            int normalColor = theme.isLightDialog() ? 0x0D000000 : 0x33FFFFFF;
            int pressedColor = theme.isLightDialog() ? 0x1A000000 : 0x1AFFFFFF;
            int radius = DensityUtils.dpToPx(view.getContext(), DensityUtils.dpToPx(activity, 48));
            Drawable background = DrawableFactory.createSelector(normalColor, pressedColor, radius);
            int textColor = theme.isLightDialog() ? 0x8A000000 : 0xFFFFFFFF;
            ViewUtil.setBackground(view, background);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        }
        if ("dialogButtonImport".equals(tag)) {
            // The import button gets a 48dp-radius selector in the accent color that turns faint
            // white when pressed.
            int radius = DensityUtils.dpToPx(view.getContext(), 48);
            Drawable background = DrawableFactory.createSelector(theme.getAccentColor(), 0x1AFFFFFF, radius);
            ViewUtil.setBackground(view, background);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected float[] getCornerRadii() {
        // Only the first four of the eight radius values get 16dp; the last four stay 0 from array
        // initialisation.
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtils.dpToPx(this.activity, 16));
        return radii;
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricContent = (String) PreferenceUtils.get("DialogLyricNetSave_lyricContent", true);
        }
        View view = layoutInflater.inflate(R.layout.dialog_lrc_net_save, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView lyricScrollView = (LyricScrollView) view.findViewById(R.id.lrc_edit_scroll_view);
        // Caps the lyric area at 52% of the screen height, e.g. 1040px on a 2000px-tall screen.
        lyricScrollView.setMaxHeight((int) (ScreenUtil.getScreenHeight(activity) * 0.52f));
        // setInterceptTouch is turned on when a gesture starts inside the lyric scroll view and
        // off when it ends or is cancelled, so it holds only for the length of each touch
        // sequence.
        lyricScrollView.setOnDispatchTouchListener((view1, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                setInterceptTouch(true);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                setInterceptTouch(false);
            }
        });
        // Kept as a field because onClick reads it and onResume focuses it.
        input = view.findViewById(R.id.lrc_edit_input);
        input.setText(lyricContent);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            String inputText = TextInputUtil.getText(input, true);
            // Empty text keeps the dialog open and only shows the error toast.
            if (TextUtils.isEmpty(inputText)) {
                ToastUtil.showWithDuration(this.activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
            } else {
                // Dismisses before saving; the cast throws ClassCastException if the dialog is
                // hosted by any other activity type.
                dismiss();
                ((ActivityLrcNetSearch) this.activity).saveLyric(inputText);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so input must already have been set by createContentView.
        this.input.requestFocus();
    }
}
