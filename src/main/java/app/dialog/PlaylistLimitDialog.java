/*
 * Lets the user pick one playlist limit option from a column of rows, one of which takes a custom
 * number from a text field, and stores the choice through PlaylistLimit. Each row in the container
 * is a ViewGroup whose first child carries the selected state, so after a row click only that row
 * looks chosen. onCreateView preselects the stored index and fills the field with the stored
 * count. OK reads the selected index, validates the custom number when needed, saves and
 * dismisses.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.eliferun.music.R;

import dialog.BaseThemeDialog;
import playlist.PlaylistLimit;
import skin.Theme;
import util.KeyboardUtils;
import util.MusicUtil;
import util.TextInputUtil;
import util.ToastUtil;

public class PlaylistLimitDialog extends BaseThemeDialog implements View.OnClickListener {

    private ViewGroup container;
    private EditText input;

    public static PlaylistLimitDialog create() {
        return new PlaylistLimitDialog();
    }

    /**
     * Returns the first row whose first child is selected, or 4 when none is.
     */
    private int selectedIndex() {
        for (int i = 0; i < this.container.getChildCount(); i++) {
            if (((ViewGroup) container.getChildAt(i)).getChildAt(0).isSelected()) {
                return i;
            }
        }
        return 4;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText text = (EditText) view;
            TextInputUtil.applyColors(text, theme.getInputTextColor(), theme.getAccentColor());
            text.setHintTextColor(theme.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
            return;
        }
        if (id == R.id.dialog_button_ok) {
            int selectedIndex = selectedIndex();
            // option 7 takes its limit from the input field
            if (selectedIndex != 7) {
                PlaylistLimit.setLimit(selectedIndex, -1);
            } else {
                // Unparseable text gives -1, e.g. "abc" gives -1 and "50" gives 50; anything not
                // above zero shows an error and leaves the dialog open.
                int h = MusicUtil.parseInt(TextInputUtil.getText(this.input, true), -1);
                if (h <= 0) {
                    ToastUtil.show(this.activity, R.string.input_error);
                    return;
                }
                PlaylistLimit.setLimit(selectedIndex, h);
            }
            dismiss();
            return;
        }
        // Any other click comes from a row: only the clicked row's first child is marked selected
        // and the others are cleared.
        for (int i = 0; i < this.container.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) this.container.getChildAt(i);
            viewGroup.getChildAt(0).setSelected(view == viewGroup);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_playlist_limit, null);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.container = (ViewGroup) inflate.findViewById(R.id.playlist_limit_container);
        int a = PlaylistLimit.getLimitIndex();
        for (int i = 0; i < this.container.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) this.container.getChildAt(i);
            child.getChildAt(0).setSelected(i == a);
            child.setOnClickListener(this);
        }
        this.input = (EditText) inflate.findViewById(R.id.playlist_limit_edittext);
        // Focusing the field clicks its parent, which must be one of the container rows for the ==
        // test in onClick to select that row.
        this.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    PlaylistLimitDialog.this.onClick((View) PlaylistLimitDialog.this.input.getParent());
                }
            }
        });
        int b = PlaylistLimit.getLimitCount();
        // A stored count of 0 or less leaves the field empty.
        if (b > 0) {
            this.input.setText(String.valueOf(b));
        }
        return inflate;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Hides the soft keyboard opened for the custom number field.
        KeyboardUtils.hideKeyboard(this.input, this.activity);
    }

}
