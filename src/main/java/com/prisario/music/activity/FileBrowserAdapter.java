/*
 * Binds the files of the activity's current folder to rows, each with a folder or file icon and
 * the file's name. A folder tap records the list's scroll in the activity's pathStack, opens the
 * folder in activity.browser and asks the activity to refresh. A file tap passes the file's path
 * to LyricLoader.renameMusic for the activity's music and then finishes the activity.
 */
package com.prisario.music.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.image.ImageOptions;
import app.lyric.LyricLoader;
import image.ImageLoader;

/**
 * Rows of ActivityLrcBrowse: a folder opens (its scroll saved for the way back), a lyric file is
 * bound to the screen's music and closes the screen.
 */
class FileBrowserAdapter extends RecyclerView.Adapter<FileBrowserAdapter.Holder> {
    private final ActivityLrcBrowse activity;
    private final LayoutInflater inflater;
    private List<File> files = new ArrayList<>();

    FileBrowserAdapter(ActivityLrcBrowse activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    void setData(List<File> files) {
        // The list is taken as given and replaces the old one whole.
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(files.get(position));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final TextView titleView;
        private File file;

        Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.lrc_browser_item_image);
            titleView = itemView.findViewById(R.id.lrc_browser_item_title);
            itemView.setOnClickListener(this);
        }

        void bind(File file) {
            this.file = file;
            ImageLoader.loadImage(imageView, ImageOptions.getDefaultIcon(file.isDirectory()));
            titleView.setText(file.getName());
        }

        @Override
        public void onClick(View v) {
            if (file.isDirectory()) {
                // findFirstVisibleItemPosition gives -1 when nothing is shown, which is stored as
                // 0; with no view at that position, the offset is 0 too. For example, row 12 on
                // screen with its top 40 px above the list saves ScrollState(12, -40).
                int position = activity.layoutManager.findFirstVisibleItemPosition();
                View first = activity.layoutManager.findViewByPosition(position);
                // The state is stored under the depth of the folder being left.
                activity.pathStack.put(activity.browser.getCurrent().getDepth(),
                        new ScrollState(Math.max(position, 0), first == null ? 0 : first.getTop()));
                // Opening comes after the save, since getDepth must still report the old folder.
                activity.browser.open(file);
                activity.refreshDirectory();
            } else {
                LyricLoader.renameMusic(activity.music, file.getAbsolutePath());
                activity.finish();
            }
        }
    }
}
