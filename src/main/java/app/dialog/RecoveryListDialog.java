/*
 * Lists saved playlist backups in a bottom sheet that wraps its content, and restores the one the
 * user taps. BackupManager.loadBackups hands the list to a callback that fills RecoveryAdapter and
 * sets the tip text. Until the callback runs, the tip shows a loading message. Afterwards it shows
 * either an empty-list message or nothing. Tapping an item dismisses the sheet first, then passes
 * that backup to BackupManager.restore.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.List;

import skin.Theme;
import theme.ThemeManager;

import dialog.BaseBottomDialog;

import util.DrawableFactory;
import util.StringUtils;

import ui.adapter.BaseItemAdapter;

import app.backup.BackupManager;
import v5.PlaylistBackup;

import app.core.MusicSetHelper;

public class RecoveryListDialog extends BaseBottomDialog {

    private RecoveryAdapter adapter;

    private TextView tipView;

    /**
     * Theme colors and the pressed background are set once when the holder is made, not on each
     * bind.
     */
    static class RecoveryViewHolder extends BaseItemAdapter.BaseItemHolder {

        private final TextView titleView;
        private final TextView dateView;
        private final TextView descView;

        public RecoveryViewHolder(BaseItemAdapter baseItemAdapter, View itemView) {
            super(baseItemAdapter, itemView);
            titleView = itemView.findViewById(R.id.item_title);
            dateView = itemView.findViewById(R.id.item_date);
            descView = itemView.findViewById(R.id.item_des);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            titleView.setTextColor(theme.getTextColor());
            dateView.setTextColor(theme.getTextColor());
            descView.setTextColor(theme.getTextColor());
            itemView.setBackground(DrawableFactory.createRectSelector(0, theme.getPressedColor()));
        }

        public void bind(PlaylistBackup playlist) {
            titleView.setText(playlist.getName());
            // The backup's time is shown as a date only, in year-month-day form.
            dateView.setText(StringUtils.formatDate(playlist.getTime(), "yyyy-MM-dd"));
            descView.setText(MusicSetHelper.formatPlaylistSummary(playlist));
        }

        @Override
        public void reset() {
        }

        @Override
        public void bindItem(Object bean) {
            // Every item in this adapter must be a PlaylistBackup, or this cast fails.
            bind((PlaylistBackup) bean);
        }
    }

    static class RecoveryAdapter extends BaseItemAdapter {

        public RecoveryAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public RecoveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecoveryViewHolder(this, inflater.inflate(R.layout.dialog_recovery_list_item, parent, false));
        }
    }

    public static RecoveryListDialog newInstance() {
        return new RecoveryListDialog();
    }

    @Override
    protected int getSheetHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recovery_list, container, false);
        RecyclerView view2 = view.findViewById(R.id.recovery_recycler_view);

        view2.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        adapter = new RecoveryAdapter(inflater);
        adapter.setOnItemClickListener((item, itemView, position) -> {
            // The sheet is dismissed before the restore starts.
            dismiss();
            BackupManager.getInstance().restore(activity, (PlaylistBackup) item);
        });
        view2.setAdapter(adapter);

        tipView = view.findViewById(R.id.recovery_tip_view);
        tipView.setText(R.string.common_loading);

        BackupManager.getInstance().loadBackups(object -> {
            // The callback delivers an untyped object that is cast to the backup list.
            List<PlaylistBackup> list = (List<PlaylistBackup>) object;
            adapter.setData(list);

            // The tip is cleared when rows exist, so the loading text never stays above the list.
            if (adapter.getItemCount() == 0) {
                tipView.setText(R.string.list_backup_empty);
            } else {
                tipView.setText("");
            }
        });

        return view;
    }
}
