/*
 * Shows a list of picture themes and marks the one matching currentTheme with a check. Tapping a
 * theme's progress view starts downloading its picture. Tapping the image of a theme in the
 * required state downloads the picture for a copy of the current theme on a background thread,
 * then applies it on the UI thread. Changing currentTheme sends an "updateState" payload, so rows
 * only update their check instead of reloading thumbnails.
 */
package ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.base.activity.BActivity;
import com.prisario.music.model.download.DownloadProgressView;

import java.util.List;

import app.theme3.PictureColorTheme;
import download.DownloadManager;
import theme.ThemeManager;
import image.ImageLoader;
import util.AppContext;
import util.ListUtils;
import util.MusicUtil;
import util.NetworkUtils;
import util.ToastUtil;
import util.ViewUtil;
import executor.BackgroundExecutor;

public class ThemeAdapter extends RecyclerView.Adapter {
    private List themes;
    /**
     * The theme the check marks compare against. downloadAndApply calls copy on it, so it must be
     * set before a theme image is tapped.
     */
    private PictureColorTheme currentTheme;
    private BActivity activity;

    public ThemeAdapter(BActivity activity) {
        this.activity = activity;
    }

    private void downloadAndApply(PictureColorTheme theme) {
        // The download works on a copy of the current theme that takes only its picture path from
        // the tapped theme, so the list entry itself is not changed.
        PictureColorTheme copy = currentTheme.copy(2, false);
        copy.setPicturePath(theme.getPicturePath());

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background executor. On failure a toast shows and nothing is
                // applied.
                if (!copy.downloadTo(AppContext.getInstance().getCacheDir())) {
                    ToastUtil.show(activity, R.string.failed);
                    return;
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the theme is applied through ThemeManager, and a further
                            // copy becomes currentTheme, which refreshes the check marks.
                            ThemeManager.getInstance().setTheme(copy);
                            PictureColorTheme selectedTheme = copy.copy(2, false);
                            setCurrentTheme(selectedTheme);
                        }
                    });
                }

            }
        });
    }

    public PictureColorTheme getCurrentTheme() {
        return currentTheme;
    }

    public int getItemCount() {
        return ListUtils.size(themes);
    }

    public void setThemes(List themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void setCurrentTheme(PictureColorTheme theme) {
        // Compared by reference, so passing the same object again sends no refresh, while an equal
        // but distinct copy does.
        if (currentTheme != theme) {
            currentTheme = theme;
            int itemCount = getItemCount();
            if (itemCount > 0) {
                // Refreshes all itemCount rows starting from position 0.
                notifyItemRangeChanged(0, itemCount, "updateState");
            }
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ThemeHolder) holder).bindTheme((PictureColorTheme) themes.get(position));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        return new ThemeHolder(layoutInflater.inflate(R.layout.dialog_skin_item, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Any non-empty payload only toggles the check. An empty payload goes to the base class,
        // which calls the two-argument bind.
        if (!payloads.isEmpty()) {
            ((ThemeHolder) holder).updateCheck();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    private class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private DownloadProgressView progressView;
        private ImageView themeImage;
        private ImageView checkView;
        private PictureColorTheme theme;


        public ThemeHolder(View itemView) {
            super(itemView);
            themeImage = (ImageView) itemView.findViewById(R.id.theme_image);
            checkView = (ImageView) itemView.findViewById(R.id.theme_check);
            progressView = (DownloadProgressView) itemView.findViewById(R.id.theme_progress);
            // Only the image and the progress view take clicks; the row itself does not.
            themeImage.setOnClickListener(this);
            progressView.setOnClickListener(this);
        }

        void bindTheme(PictureColorTheme theme) {
            this.theme = theme;
            // The check is hidden unless MusicUtil.isSameTheme matches this theme with
            // currentTheme.
            ViewUtil.setGone(checkView, !MusicUtil.isSameTheme(theme, currentTheme));
            Object thumb = theme.getThumbnail(0);
            // A Drawable thumbnail is loaded directly, an Integer goes to loadResource, and
            // anything else, null included, goes to loadImage with default_pic_v as the
            // placeholder.
            if (thumb instanceof Drawable) {
                ImageLoader.loadDrawable(themeImage, (Drawable) thumb);
            } else if (thumb instanceof Integer) {
                ImageLoader.loadResource(themeImage, (Integer) thumb);
            } else {
                ImageLoader.loadImage(themeImage, thumb, R.drawable.default_pic_v);
            }
            // The progress view is given this theme as its task, and its state gates both click
            // paths below.
            progressView.setTask(theme);
        }

        public void updateCheck() {
            ViewUtil.setGone(checkView, !MusicUtil.isSameTheme(theme, currentTheme));
        }

        public void onClick(View v) {
            if (v == themeImage) {
                // Only state 3 allows applying the theme, and only when the check is hidden: the check
                // marks the current theme.
                boolean checked = progressView.getState() == 3;
                boolean hideCheck = checkView.getVisibility() != View.VISIBLE;
                if (NetworkUtils.isNetworkAvailable() && checked && hideCheck) {
                    downloadAndApply(theme);
                }
            } else if (v == progressView && progressView.getState() == 0) {
                progressView.setState(1);
                DownloadManager.download(theme.getPicturePath(), null);
            }
        }
    }
}
