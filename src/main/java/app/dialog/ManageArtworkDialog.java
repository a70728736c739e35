/*
 * Offers the ways to change the artwork of a song or a music set: search the net, pick from the
 * gallery, reset, reuse the song's album artwork, and for sets an apply-to-all toggle. Direct
 * choices call applyArtwork at once. Choices that leave for another activity first store the
 * request in PreferenceUtils under KEY_ARTWORK_REQUEST; the static onCropActivityResult, fed the
 * activity results, reads it back and applies the chosen file. applyArtwork either queues an
 * ArtworkTask on AudioController or runs updateArtwork off the main thread. updateArtwork updates
 * MusicManager and the player, then deletes the replaced file once it is unused.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import app.audio.IntentUtils;
import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.crop.CropRequest;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import dialog.BaseBottomDialog;

import image.ImageUtil;

import java.io.File;
import java.util.ArrayList;

import executor.BackgroundExecutor;
import data.MusicManager;

import task.ArtworkTask;

import skin.Theme;

import thread.ThreadUtil;

import util.AppConfig;
import util.MusicPathUtil;
import util.PreferenceUtils;
import util.ColorUtil;
import util.DrawableFactory;
import util.ScreenUtil;
import util.ViewUtil;

public class ManageArtworkDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * Read from the arguments in createContentView and used there without a null check; isMusic
     * and isMusicSet decide which options appear and which casts are valid.
     */
    private ArtworkRequest request;
    private View albumArtworkView;
    /**
     * Path found by the LOAD_ALBUM_ARTWORK load; the album-artwork option appears only when this
     * is non-null.
     */
    private String currentArtworkPath;
    /**
     * Its selected state is the apply-all flag shown to the user, copied into the set request on
     * each toggle.
     */
    private ImageView applyAllCheckbox;

    public static ManageArtworkDialog newInstance(ArtworkRequest request) {
        ManageArtworkDialog dialog = new ManageArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_ARTWORK_REQUEST", request);
        dialog.setArguments(bundle);
        return dialog;
    }

    // 10: image picked from the gallery, 11: image cropped, 12: image chosen in the artwork search
    public static void onCropActivityResult(final Activity activity, int requestCode, int resultCode, final Intent data) {
        // Code 10 applies nothing yet: the picked image goes to a square crop whose result comes
        // back as code 11.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.runOnUiThread(() -> {
                    int imageSize = ScreenUtil.getScreenWidth(activity);
                    CropRequest.Options options = new CropRequest.Options();
                    options.setStatusBarColor(ScreenUtil.getStatusBarColor(activity));
                    // The crop is capped at the screen width on both sides, e.g. 1080 x 1080 on a
                    // 1080-pixel-wide screen, and is written to the file from
                    // ImageUtil.createCropFile.
                    CropRequest.of(data.getData(), Uri.fromFile(ImageUtil.createCropFile(false)))
                            .withAspectRatio(1.0f, 1.0f)
                            .withMaxSize(imageSize, imageSize)
                            .withOptions(options).start(activity, 11);
                });
            }
        } else if (requestCode == 11 || requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The crop result and the search result are read the same way; a missing Uri
                // leaves the artwork unchanged.
                Uri uri = CropRequest.getOutput(data);
                if (uri != null) {
                    // The request comes from preferences because the dialog that stored it in
                    // onClick has already been dismissed.
                    ArtworkRequest request = (ArtworkRequest) PreferenceUtils.get("KEY_ARTWORK_REQUEST", true);
                    applyArtwork(request, uri.getPath());
                    if (requestCode == 12) {
                        // For a search result, the activity that received it is finished after the
                        // artwork is applied.
                        activity.finish();
                    }
                }
            }
        }
    }

    public static void applyArtwork(ArtworkRequest request, String path) {
        // A null request, e.g. when nothing was stored, is ignored; a null path is what the reset
        // option passes.
        if (request == null) return;
        if (!request.isDirectUpdate()) {
            // Requests that are not direct updates go to AudioController as an ArtworkTask instead
            // of changing data here.
            AudioController.getInstance().addArtworkTask(new ArtworkTask(request, path));
        } else {
            // On the main thread the update is moved to BackgroundExecutor; callers already off
            // the main thread run it synchronously.
            if (ThreadUtil.isMainThread()) {
                BackgroundExecutor.execute(() -> updateArtwork(request, path));
            } else {
                updateArtwork(request, path);
            }
        }
    }

    private static void updateArtwork(ArtworkRequest request, String path) {
        if (AppConfig.DEBUG) Log.e("DialogManageArtwork", "updateAlbumData :" + path);
        // Read before the update, because the request's current path is the one being replaced.
        String oldPath = request.getArtworkPath();
        if (request.isMusic()) {
            Music music = ((MusicArtworkRequest) request).getMusic();
            MusicManager.getInstance().updateMusicArtwork(music, path);
            // Both the library entry and the player are updated for this song's id.
            AudioController.getInstance().updateMusicAlbum(music.getId(), path);
        } else if (request.isMusicSet()) {
            MusicSetArtworkRequest setArtworkRequest = (MusicSetArtworkRequest) request;
            MusicSet selectedSet = setArtworkRequest.getMusicSet();
            // With apply-all, the new path is pushed to every song of the set in the player.
            // Otherwise only the set itself changes and the playlist is just notified.
            MusicManager.getInstance().updateMusicSetArtwork(selectedSet, path, setArtworkRequest.isApplyAll());
            if (setArtworkRequest.isApplyAll()) {
                ArrayList<Music> list = MusicManager.getInstance().getMusicList(selectedSet);
                AudioController.getInstance().updateMusicSetAlbum(list, path);
            } else {
                AudioController.getInstance().notifyPlayListChanged();
            }
        }
        // the replaced artwork file is deleted once nothing uses it anymore
        if (oldPath != null && !MusicManager.getInstance().isArtworkInUse(oldPath)) {
            MusicPathUtil.deleteFile(new File(oldPath));
        }
    }

    @Override
    protected Object loadData(Object key) {
        if ("LOAD_ALBUM_ARTWORK".equals(key)) {
            // The cast holds because startLoad with this key is issued only for music requests.
            // The lookup uses type -5, keyed by the song's album.
            MusicArtworkRequest artworkRequest = (MusicArtworkRequest) request;
            return MusicManager.getInstance().getArtworkPath(-5, artworkRequest.getMusic().getAlbum());
        }
        return super.loadData(key);
    }

    @Override
    protected void onDataLoaded(Object key, Object data) {
        super.onDataLoaded(key, data);
        if ("LOAD_ALBUM_ARTWORK".equals(key)) {
            currentArtworkPath = (String) data;
            // When no path is found, the option stays hidden and gets no click listener.
            if (currentArtworkPath != null) {
                albumArtworkView.setVisibility(View.VISIBLE);
                albumArtworkView.setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean interpretTag(Theme config, Object tag, View tagView) {
        if ("dialogSelectBox".equals(tag)) {
            // The box is tinted from a colour list built from the icon colour at alpha 128 of 255,
            // about half opaque, and the theme colour.
            int color = ColorUtils.setAlphaComponent(config.getIconColor(), 128);
            ImageViewCompat.setImageTintList((ImageView) tagView, ColorUtil.createSelectedColorList(color, config.getThemeColor()));
            return true;
        }
        // A clickable title gets a pressed background, but the method does not return here, so the
        // base class still styles it.
        if ("dialogTitle".equals(tag) && tagView.isClickable()) {
            ViewUtil.setBackground(tagView, DrawableFactory.createPressedDrawable(0, config.getPressedColor()));
        }
        return super.interpretTag(config, tag, tagView);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            request = getArguments().getParcelable("KEY_ARTWORK_REQUEST");
        }
        View contentView = inflater.inflate(R.layout.dialog_manager_artwork, null);
        contentView.findViewById(R.id.album_from_net).setOnClickListener(this);
        contentView.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        contentView.findViewById(R.id.album_from_reset).setOnClickListener(this);
        albumArtworkView = contentView.findViewById(R.id.album_from_album_artwork);
        applyAllCheckbox = contentView.findViewById(R.id.apply_all_checkbox);
        // Music requests look up album artwork, and set requests may offer apply-all; other
        // request types show only the three fixed options.
        if (request.isMusic()) {
            startLoad("LOAD_ALBUM_ARTWORK");
        } else if (request.isMusicSet()) {
            MusicSetArtworkRequest setArtworkRequest = (MusicSetArtworkRequest) request;
            // The apply-all row stays hidden unless the request allows it. Its label follows the
            // set type, and any type other than -5, -4 or -8 keeps the layout's text.
            if (setArtworkRequest.canApplyAll()) {
                View applyAllView = contentView.findViewById(R.id.album_apply_all);
                applyAllView.setVisibility(View.VISIBLE);
                applyAllView.setOnClickListener(this);
                TextView applyAllTypeView = contentView.findViewById(R.id.album_apply_all_type);
                int type = setArtworkRequest.getMusicSet().getType();
                if (type == -5) {
                    applyAllTypeView.setText(R.string.album_apply_all_album);
                } else if (type == -4) {
                    applyAllTypeView.setText(R.string.album_apply_all_artist);
                } else if (type == -8) {
                    applyAllTypeView.setText(R.string.album_apply_all_genre);
                }
            }
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_apply_all) {
            // Toggling only flips the state and returns, so the dialog stays open for a source to
            // be chosen.
            boolean applyAll = !applyAllCheckbox.isSelected();
            applyAllCheckbox.setSelected(applyAll);
            if (request.isMusicSet()) {
                ((MusicSetArtworkRequest) request).setApplyAll(applyAll);
            }
            return;
        }
        // Every other option dismisses the dialog first and then acts.
        dismiss();
        if (v.getId() == R.id.album_from_reset) {
            applyArtwork(request, null);
        } else if (v.getId() == R.id.album_from_album_artwork) {
            applyArtwork(request, currentArtworkPath);
        } else {
            // The request is saved before leaving for another activity, so onCropActivityResult
            // can find it when the result returns. Request codes 12 and 10 match the ones it
            // handles.
            PreferenceUtils.put( "KEY_ARTWORK_REQUEST", request);
            if (v.getId() == R.id.album_from_net) {
                ActivityArtworkSearch.start(activity, request.getSearchKey(), 12);
            } else if (v.getId() == R.id.album_from_gallery) {
                IntentUtils.pickImage(activity, 10);
            }
        }
    }
}
