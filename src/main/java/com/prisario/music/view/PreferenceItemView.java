package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eliferun.music.R;

import app.core.MusicPreferences;

/**
 * One row of the settings: title, optional summary, tips text and, for a switch row
 * (piv_showSelectBox), a {@link SelectBox}. A switch row is checked when it is selected; it keeps
 * its state in MusicPreferences under piv_key, or else the entry name of its id
 * (R.id.preference_lock_screen uses "preference_lock_screen"). A click on a switch row toggles it
 * and tells the OnPreferenceChangedListener, unless a click listener set later takes the click
 * over.
 */
public class PreferenceItemView extends LinearLayout {

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean newValue);
    }

    private final TextView titleView;
    private final TextView summaryView;
    private final TextView tipsView;
    private final SelectBox selectBox;
    /**
     * Preference key of a switch row; null for other rows.
     */
    private String key;
    private OnPreferenceChangedListener listener;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.preference_item_view, this);
        titleView = findViewById(R.id.preference_item_title);
        summaryView = findViewById(R.id.preference_item_summary);
        tipsView = findViewById(R.id.preference_item_tips);
        selectBox = findViewById(R.id.preference_item_select_box);
        // The row takes the clicks of its switch.
        selectBox.setClickable(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        titleView.setText(a.getString(R.styleable.PreferenceItemView_piv_title));
        setSummeryOn(a.getString(R.styleable.PreferenceItemView_piv_summary));
        tipsView.setText(a.getString(R.styleable.PreferenceItemView_piv_tips));
        boolean switchRow = a.getBoolean(R.styleable.PreferenceItemView_piv_showSelectBox, false);
        boolean defaultValue = a.getBoolean(R.styleable.PreferenceItemView_piv_defaultValue, false);
        String customKey = a.getString(R.styleable.PreferenceItemView_piv_key);
        // All attributes are read before the array is recycled.
        a.recycle();

        selectBox.setVisibility(switchRow ? VISIBLE : GONE);
        if (switchRow) {
            // Only a row with an id gets a key, even when piv_key is set. Without one the switch
            // toggles but is never stored.
            if (getId() != NO_ID) {
                // The entry name is the part of the id after "id/".
                key = customKey != null ? customKey : getResources().getResourceEntryName(getId());
                // Loads the stored value, falling back to piv_defaultValue.
                setDefaultValue(defaultValue);
            }
            setOnClickListener(v -> {
                // The new value is stored by setSelected before the listener hears of it.
                boolean newValue = !isSelected();
                setSelected(newValue);
                if (listener != null) {
                    listener.onPreferenceChanged(this, newValue);
                }
            });
        }
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The value shown while nothing is stored for this row.
     */
    public void setDefaultValue(boolean defaultValue) {
        if (key != null) {
            // Calls super.setSelected so that loading a value does not write it straight back.
            super.setSelected(MusicPreferences.getInstance().getBoolean(key, defaultValue));
        }
    }

    /**
     * Checks or unchecks the row and stores the value, without telling the listener.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (key != null) {
            // Every check change is stored at once, including the one from setDefaultValue's
            // callers and from refresh.
            MusicPreferences.getInstance().setBoolean(key, selected);
        }
    }

    public void setChecked(boolean checked) {
        // Stores the value too, like setSelected.
        setSelected(checked);
    }

    /**
     * Sets the summary line; null or empty hides it.
     */
    public void setSummeryOn(String summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    public void setTips(int resId) {
        tipsView.setText(resId);
    }

    public void setTips(CharSequence tips) {
        tipsView.setText(tips);
    }

    public TextView getTipsView() {
        return tipsView;
    }

    public SelectBox getSelectBox() {
        return selectBox;
    }
}
