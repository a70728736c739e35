package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * Shows the chosen entry of a list; a tap opens the entries in a drop-down, and picking one
 * selects it and tells the item click listener.
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String[] entries = new String[0];
    private int selectedIndex;
    private AdapterView.OnItemClickListener listener;
    private ListPopupWindow popup;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setArrayResource(int arrayRes) {
        setEntries(getResources().getStringArray(arrayRes));
    }

    /**
     * Replaces the entries and selects the first.
     */
    public void setEntries(String[] entries) {
        this.entries = entries;
        // With no entries the text is empty, yet getSelectedIndex still returns 0.
        setSelection(0);
    }

    /**
     * Selects the entry at index; an index outside the entries shows no text.
     */
    public void setSelection(int index) {
        selectedIndex = index;
        // An out-of-range index is still kept as selectedIndex.
        setText(index >= 0 && index < entries.length ? entries[index] : "");
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no entries, a tap opens nothing.
        if (entries.length == 0) {
            return;
        }
        // Each tap builds a new popup; the field keeps the last one for onItemClick to dismiss.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setOnItemClickListener(this);
        popup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes and the selection shows before the listener is told.
        popup.dismiss();
        setSelection(position);
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
    }
}
