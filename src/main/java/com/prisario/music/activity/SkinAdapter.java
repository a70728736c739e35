/*
 * Adapter for the skin grid: a copied list of PictureColorTheme plus one extra position for the
 * add tile. Binding leaves the holder's skin null for that tile and shows the check mark only on
 * the skin equal to currentSkin. A tap on another skin prepares it on BackgroundExecutor, then on
 * the main thread makes it the current theme and moves the check mark; a tap on the tile calls
 * IntentUtils.pickImage with request code 1.
 */
package com.prisario.music.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;

import java.util.ArrayList;
import java.util.List;

import app.audio.IntentUtils;
import app.theme3.PictureColorTheme;
import executor.BackgroundExecutor;
import image.ImageLoader;
import skin.Theme;
import theme.ThemeManager;
import util.MusicUtil;
import util.ToastUtil;
import util.ViewUtil;

/**
 * Grid of the skins with an "add" tile last; a tap on a skin applies it, a tap on the tile
 * picks a gallery picture to import.
 */
class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.SkinHolder> {
    private final SkinActivity activity;
    private final LayoutInflater inflater;
    /**
     * Own copy of the skins; setList clears it and refills it from the given list.
     */
    private final List<PictureColorTheme> skins = new ArrayList<>();
    /**
     * Compared with each skin through MusicUtil.isEqual to place the check mark and to skip taps
     * on the skin already in use.
     */
    private Theme currentSkin;

    SkinAdapter(SkinActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    public void setList(List list) {
        skins.clear();
        skins.addAll(list);
        notifyDataSetChanged();
    }

    public void setCurrentSkin(Theme currentSkin) {
        this.currentSkin = currentSkin;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One more than the skins for the add tile; with 3 skins there are 4 items and position 3
        // is the tile.
        return skins.size() + 1;
    }

    @Override
    public SkinHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SkinHolder(inflater.inflate(R.layout.activity_theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SkinHolder holder, int position) {
        // A null skin marks the add tile; onClick reads the same field to choose between picking a
        // picture and applying the skin.
        holder.skin = position < skins.size() ? skins.get(position) : null;
        if (holder.skin == null) {
            ImageLoader.setResource(holder.image, R.drawable.ic_menu_add);
        } else {
            ImageLoader.load(holder.image, holder.skin.getThumbnail(1), R.drawable.default_pic_v);
        }
        // The check mark stays hidden on the tile and on every skin other than the current one.
        ViewUtil.setHidden(holder.check, holder.skin == null || !MusicUtil.isEqual(holder.skin, currentSkin));
    }

    private void applySkin(PictureColorTheme skin) {
        BackgroundExecutor.execute(() -> {
            // Preparing runs off the main thread; if it fails a toast is shown and the current
            // theme stays as it was.
            if (!skin.prepare(activity.getApplicationContext())) {
                ToastUtil.show(activity.getApplicationContext(), R.string.failed);
                return;
            }
            // The theme switch and the rebind run back on the main thread.
            activity.runOnUiThread(() -> {
                ThemeManager.getInstance().setCurrentTheme(skin);
                setCurrentSkin(skin);
            });
        });
    }

    class SkinHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final ImageView check;
        PictureColorTheme skin;

        SkinHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.theme_image);
            check = itemView.findViewById(R.id.theme_check);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (skin == null) {
                IntentUtils.pickImage(activity, 1);
            } else if (!MusicUtil.isEqual(skin, currentSkin)) {
                applySkin(skin);
            }
        }
    }
}
