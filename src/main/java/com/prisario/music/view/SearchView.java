/*
 * Builds a rounded search field in code and passes its text to an OnQueryTextListener.
 * afterTextChanged reports each change of the text, and the keyboard's search action reports a
 * submit with the current text.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eliferun.music.R;

import util.DensityUtils;

/**
 * The query box of the search screen: a one-line text field on a rounded background. Every edit
 * is reported to the listener, and so is the keyboard's search key.
 */
public class SearchView extends FrameLayout implements TextWatcher, TextView.OnEditorActionListener {

    public interface OnQueryTextListener {
        boolean onQueryTextChange(String query);

        boolean onQueryTextSubmit(String query);
    }

    private final EditText editText;
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        super(context);
        // Gives 12dp of horizontal padding inside the 36dp-high field, on a background with 18dp
        // corners.
        int padding = DensityUtils.dp2px(context, 12);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x33FFFFFF);
        background.setCornerRadius(DensityUtils.dp2px(context, 18));
        setBackground(background);
        // Themed by the screen: the background takes the accent colour, the field the text colour.
        setTag("searchViewBackground");
        editText = new EditText(context);
        editText.setTag("editText");
        // Removing the field's own background leaves only the rounded frame behind the text.
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setTextSize(15);
        editText.setHint(R.string.search_hint);
        // Makes the keyboard show a search key, whose action reaches onEditorAction.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setPadding(padding, 0, padding, 0);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 36), Gravity.CENTER_VERTICAL));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The TextWatcher also fires for text set in code, so a setText on the field reaches the
        // listener too; the listener's return value is not used.
        if (listener != null) {
            listener.onQueryTextChange(s.toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false hands the action to TextView's default handling, which happens when no
        // listener is set or another action arrives.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
            return listener.onQueryTextSubmit(editText.getText().toString());
        }
        return false;
    }
}
