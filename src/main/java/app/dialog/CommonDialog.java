/*
 * Shows a confirm-or-cancel dialog whose behaviour for each integer mode is supplied by a
 * DialogController, built in onCreateView from the mode argument and a DialogBinding. The binding
 * does not travel in the arguments: it is put into PreferenceUtils under "BaseDialogBinding_DATA"
 * by the factory, read back when the view is created, and written again in onSaveInstanceState so
 * a recreated dialog can read it. The controller receives onViewCreated, onConfirm from the OK
 * button and onViewDestroyed. The text setters act on views assigned in onCreateView, so they only
 * work once that has run.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import skin.Theme;

import util.ColorUtil;
import util.PreferenceUtils;

import action.DialogBinding;
import action.DialogController;

import dialog.BaseThemeDialog;

public class CommonDialog extends BaseThemeDialog implements View.OnClickListener {
    private TextView messageText;
    private TextView okButton;
    private TextView titleText;
    private View extraLayout;
    private AppCompatImageView deleteSelect;

    /**
     * Read from the "mode" argument in onCreateView and left at 0 when there are no arguments;
     * interpretTag uses it to pick the message colour.
     */
    private int mode;
    /**
     * Stays null when there are no arguments or when DialogController.create returns null, and
     * onCreateView then dismisses the dialog.
     */
    private DialogController controller;

    private View rootView;
    private DialogBinding binding;

    public static CommonDialog newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public static CommonDialog newInstanceWithBinding(int mode, DialogBinding binding) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        // The binding is handed over through a shared store and picked up in onCreateView
        if (binding != null) {
            PreferenceUtils.putData("BaseDialogBinding_DATA", binding);
        }
        // With a null binding nothing is stored, so onCreateView reads whatever the store already
        // holds under the key, if anything.
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public boolean isFullScreen() {
        // The cast requires the host activity to be a BaseActivity; the setters that take resource
        // ids rely on the same cast.
        return ((BaseActivity) activity).isFullScreen();
    }

    @Override
    public boolean interpretTag(Theme theme, Object object, View view) {
        if ("dialogMessage".equals(object)) {
            if (view instanceof TextView) {
                int color;
                // Only the message view itself, and only in modes 1 or 3, gets the alert colour;
                // other TextViews tagged "dialogMessage" get the secondary colour.
                if (view.getId() == R.id.dialog_message && (mode == 1 || mode == 3)) {
                    color = theme.getAlertTextColor();
                } else {
                    color = theme.getSecondaryTextColor();
                }
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(object)) {
            if (view instanceof ImageView) {
                // The checkbox image uses the secondary colour when unselected and the accent
                // colour when selected, so it follows the selected state that onClick toggles.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedColorStateList(theme.getSecondaryTextColor(), theme.getAccentColor()));
            }
            return true;
        }
        return super.interpretTag(theme, object, view);
    }

    public Activity getHostActivity() {
        return activity;
    }

    /**
     * Exposes the checkbox so other code can read whether the user ticked the extra option before
     * confirming.
     */
    public AppCompatImageView getDeleteSelect() {
        return deleteSelect;
    }

    /**
     * Like the other setters, this dereferences a view field assigned in onCreateView, so calling
     * it earlier, for example right after newInstance, fails.
     */
    public void setMessageRes(int id) {
        setMessageText(((BaseActivity) activity).getString(id));
    }

    public void setMessageText(CharSequence str) {
        messageText.setText(str);
    }

    public void setOkText(String okText) {
        okButton.setText(okText);
    }

    public void setOkTextRes(int res) {
        setOkText(((BaseActivity) activity).getString(res));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // OK does not dismiss the dialog here; closing after confirmation is left to the
            // controller's onConfirm.
            controller.onConfirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // Tapping anywhere on the extra row flips the checkbox, and the selected-state tint
            // from interpretTag redraws it.
            deleteSelect.setSelected(!deleteSelect.isSelected());
        }
    }

    public void setExtraVisible(boolean visible) {
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRes(int id) {
        setTitleText(((BaseActivity) activity).getString(id));
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = inflater.inflate(R.layout.dialog_common, null);
        titleText = (TextView) rootView.findViewById(R.id.dialog_title);
        messageText = (TextView) rootView.findViewById(R.id.dialog_message);
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        deleteSelect = (AppCompatImageView) rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra row starts hidden, so only a caller of setExtraVisible(true) shows it.
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);
        okButton = (TextView) rootView.findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mode = arguments.getInt("mode");
            // Reads the binding from the shared store on every view creation, which is why
            // onSaveInstanceState writes it back.
            binding = (DialogBinding) PreferenceUtils.getData("BaseDialogBinding_DATA", true);
            controller = DialogController.create(mode, binding);
        }
        // Without a controller the dialog dismisses itself at once, yet still returns the inflated
        // view.
        if (controller != null) {
            controller.onViewCreated(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Notifies the controller before the base teardown, while the view fields still point at
        // the inflated layout.
        if (controller != null) {
            controller.onViewDestroyed(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the binding again so that, after the dialog is recreated, onCreateView can read
        // it from the store once more.
        if (binding != null) {
            PreferenceUtils.putData("BaseDialogBinding_DATA", this.binding);
        }
    }
}
