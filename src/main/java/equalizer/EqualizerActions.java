/*
 * Builds the equalizer screen's dialogs and forwards each choice to EffectManager or
 * EqualizerState. Those classes store, apply and announce the change, while the screen is
 * refreshed directly only for reverb. The delete dialog opens only for effects of type 3, the kind
 * that saveEffect creates.
 */
package equalizer;

import android.text.InputType;
import android.widget.EditText;

import com.eliferun.music.R;
import com.lb.library.AndroidUtil;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Effect;

import java.util.Arrays;

import app.core.DialogStyles;
import app.equalizer.EffectListener;
import app.theme3.DialogTags;
import dialog.BaseDialog;
import dialog.DialogHelper;
import dialog.DialogUtils;
import effect.AudioEqualizer;
import theme.ThemeManager;
import util.TextInputUtil;
import util.ToastUtil;

/**
 * The dialogs of the equalizer screen: the band count, the reverb, saving the bands as a preset
 * and, for a preset long pressed in the preset menu, deleting it (only presets the user saved).
 */
public class EqualizerActions implements EffectListener {
    private final ActivityEqualizer activity;

    public EqualizerActions(ActivityEqualizer activity) {
        this.activity = activity;
    }

    /** Five or ten bands; onChanged runs when the choice changed the mode. */
    public static void showEqualizerTypeDialog(BaseActivity activity, Runnable onChanged) {
        // The equalizer is read once here, but its band mode is read again on click, in case it
        // changed while the list was open.
        AudioEqualizer equalizer = EffectManager.getInstance().getEqualizer();
        BaseDialog.Builder builder = DialogStyles.createListDialog(activity);
        builder.title = activity.getString(R.string.equalizer_bands);
        builder.items = Arrays.asList(activity.getString(R.string.equalizer_five_bands),
                activity.getString(R.string.equalizer_ten_bands));
        // Band mode 0 is five bands and 1 is ten, matching the list positions, so the current mode
        // is preselected.
        builder.selectedIndex = equalizer.getConfig().getBandMode();
        builder.onItemClickListener = (parent, view, position, id) -> {
            DialogUtils.dismiss();
            // Choosing the mode already in use only closes the dialog, and onChanged does not run.
            if (position != equalizer.getConfig().getBandMode()) {
                equalizer.toggleBandMode();
                onChanged.run();
            }
        };
        BaseDialog.show(activity, builder);
    }

    /** Opens the sound effect groups. */
    public static void showOptions(ActivityEqualizer activity) {
        AndroidUtil.start(activity, ActivityEffectGroup.class);
    }

    public void showReverbDialog() {
        BaseDialog.Builder builder = DialogStyles.createListDialog(activity);
        builder.title = activity.getString(R.string.equalizer_reverb_title);
        // The item position is stored directly as the reverb mode, so this array's order must
        // follow the PresetReverb preset numbers, with 0 meaning none.
        builder.items = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        builder.selectedIndex = EffectManager.getInstance().getReverbMode();
        builder.onItemClickListener = (parent, view, position, id) -> {
            DialogUtils.dismiss();
            // This stores and applies the reverb but posts no event, so the screen is updated by
            // the next line.
            EffectManager.getInstance().setReverbMode(position, true);
            activity.updateReverb(position);
        };
        BaseDialog.show(activity, builder);
    }

    /** Asks for a name and saves the bands in use as a new preset. */
    public void showSaveDialog() {
        EditText input = new EditText(activity);
        input.setSingleLine();
        input.setHint(R.string.equalizer_preset_name);
        ThemeManager.getInstance().registerView(input, DialogTags.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        DialogHelper.Builder builder = DialogStyles.createDialog(activity);
        builder.title = activity.getString(R.string.equalizer_save_preset);
        builder.customView = input;
        builder.inputType = InputType.TYPE_CLASS_TEXT;
        builder.positiveText = activity.getString(R.string.save);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            String name = TextInputUtil.getText(input, true);
            // An empty name, or a duplicate name below, shows a toast and returns before dismiss
            // is called.
            if (name.isEmpty()) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                return;
            }
            EqualizerState state = EffectManager.getInstance().getEqualizerState();
            for (Effect effect : state.getEffects()) {
                // The comparison ignores case, so "Rock" is rejected when "rock" already exists.
                if (name.equalsIgnoreCase(effect.getName())) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
            }
            dialog.dismiss();
            // saveEffect inserts the row on this thread to get its id, adds the effect to the list
            // and selects it, which applies the levels and posts an EqualizerChange.
            state.saveEffect(name);
        };
        DialogHelper.show(activity, builder);
    }

    /** A preset the user saved may be deleted; the built-in ones stay. */
    @Override
    public void onEffectSelected(Effect effect) {
        // Only type 3, the presets saveEffect stores, can be deleted; long pressing any other
        // effect does nothing.
        if (effect.getType() != 3) {
            return;
        }
        DialogHelper.Builder builder = DialogStyles.createDialog(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = activity.getString(R.string.equalizer_delete_preset, effect.getName());
        builder.positiveText = activity.getString(R.string.delete);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            // If the deleted preset was selected, EqualizerState falls back to the user's own
            // effect at index 0; the row itself is removed in the background.
            EffectManager.getInstance().getEqualizerState().deleteEffect(effect);
        };
        DialogHelper.show(activity, builder);
    }
}
