/*
 * Shows a checklist of six shuffle targets and writes changed choices to MusicPreferences when OK
 * is pressed. Each ShuffleItem reads its initial checked state from MusicPreferences by id.
 * ShuffleItemHolder flips that state on tap, and the adapter's list holds the edits until
 * applyChanges compares them with the stored values. The edited list is put into PreferenceUtils
 * when instance state is saved and read back on recreation. The dialog's own handler ignores
 * clicks other than OK.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.core.MusicPreferences;
import dialog.BaseThemeDialog;
import theme.ThemeManager;
import util.PreferenceUtils;

public class ShuffleSettingDialog extends BaseThemeDialog implements View.OnClickListener {

    private ShuffleAdapter shuffleAdapter;

    public static ShuffleSettingDialog create() {
        return new ShuffleSettingDialog();
    }

    /**
     * Writes only items whose checked state differs from the stored one; if anything changed, it
     * also stores whether at least one item is checked and dispatches SettingsChangedEvent. E.g.
     * turning every item off writes six false values, stores false as the default and sends one
     * event, while toggling one item twice writes nothing.
     */
    private void applyChanges() {
        boolean triggered = false;
        boolean hasChecked = false;
        for (ShuffleItem item : (List<ShuffleItem>) shuffleAdapter.items) {
            if (item.selected != MusicPreferences.getInstance().isShowShuffleButton(item.id)) {
                if (!triggered) {
                    triggered = true;
                }
                MusicPreferences.getInstance().setShowShuffleButtonAt(item.id, item.selected);
            }
            // hasChecked covers all items, changed or not.
            if (item.selected) {
                hasChecked = true;
            }
        }

        if (triggered) {
            MusicPreferences.getInstance().setShowShuffleButtonDefault(hasChecked);
            AudioController.getInstance().dispatchEvent(new SettingsChangedEvent());
        }
    }

    private List loadItems(Bundle bundle) {
        List list = null;
        if (bundle != null) {
            // Read only when the dialog is being recreated with saved state.
            list = (List) PreferenceUtils.get("DialogShuffleSettingItems", true);
        }
        // a restored list is used only when it holds all six entries
        if (list == null || list.size() != 6) {
            list = new ArrayList(6);
            list.add(new ShuffleItem(R.string.playlists, 1));
            list.add(new ShuffleItem(R.string.track, -1));
            list.add(new ShuffleItem(R.string.album, -5));
            list.add(new ShuffleItem(R.string.artist, -4));
            list.add(new ShuffleItem(R.string.genre, -8));
            list.add(new ShuffleItem(R.string.folder, -6));
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.dialog_button_ok) {
            return;
        }
        // Dismisses first, then saves.
        dismiss();
        applyChanges();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = inflater.inflate(R.layout.dialog_shuffle_setting, null);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.shuffle_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        shuffleAdapter = new ShuffleAdapter(inflater, loadItems(bundle));
        recyclerView.setAdapter(shuffleAdapter);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The live list, including unsaved toggles, is stored so loadItems can restore it.
        PreferenceUtils.put("DialogShuffleSettingItems", shuffleAdapter.items);
    }

    private class ShuffleAdapter extends RecyclerView.Adapter {
        List items;
        LayoutInflater inflater;

        ShuffleAdapter(LayoutInflater layoutInflater, List items) {
            this.items = items;
            this.inflater = layoutInflater;
        }

        public void bindItem(ShuffleItemHolder holder, final int position) {
            holder.bind((ShuffleItem) items.get(position));
        }

        @Override
        public ShuffleItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ShuffleItemHolder(inflater.inflate(R.layout.dialog_shuffle_setting_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((ShuffleItemHolder) viewHolder, position);
        }

    }

    private static class ShuffleItem {
        int textRes;
        int id;
        boolean selected;

        public ShuffleItem(int text, int id) {
            this.textRes = text;
            this.id = id;
            // Each new item starts from the stored preference for its id, so a freshly built list
            // always mirrors current settings.
            selected = MusicPreferences.getInstance().isShowShuffleButton(id);
        }
    }

    public static class SettingsChangedEvent {

    }

    private class ShuffleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView label;
        ShuffleItem item;

        ShuffleItemHolder(View root) {
            super(root);
            this.icon = root.findViewById(R.id.shuffle_setting_item_image);
            this.label = root.findViewById(R.id.shuffle_setting_item_text);
            root.setOnClickListener(this);
            // Each new holder view is themed against this dialog as it is created.
            ThemeManager.getInstance().applyToView(root, ShuffleSettingDialog.this);
        }

        void bind(ShuffleItem item) {
            this.item = item;
            label.setText(item.textRes);
            icon.setSelected(item.selected);
        }

        @Override
        public void onClick(View view) {
            // Flips icon and item together so the item's selected flag is what applyChanges later
            // compares; bind must have set item first.
            boolean b = !this.icon.isSelected();
            this.icon.setSelected(b);
            this.item.selected = b;
        }

    }
}
