/*
 * Builds the bottom grid menu for one music item within a music set. readArguments takes the music
 * and set from the bundle, createItems builds the list of actions, and onItemClicked dismisses the
 * menu and dispatches on each item's text resource to the audio controller, other activities or
 * follow-up dialogs. onBindTitle replaces the default header with a custom layout: the title opens
 * the tag editor, a heart toggles the favourite flag, and a second icon opens the detail dialog.
 * onMusicChanged keeps the heart in step when the same music's favourite state changes elsewhere.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.core.AppUtils;
import app.core.ElasticAnimator;
import skin.Theme;

import util.ColorUtil;
import util.MusicUtil;
import util.NetworkUtils;

import action.DialogBinding;

import dialog.BaseBottomGridDialog;
import dialog.BaseBottomRecyclerDialog.MenuItem2;

public class MusicMenuDialog2 extends BaseBottomGridDialog {
    /**
     * The set's id decides whether the last menu entry is Remove or Delete, and Remove passes the
     * set on to the confirm dialog.
     */
    private MusicSet set;
    private Music music;
    private ImageView favoriteIcon;

    public static MusicMenuDialog2 newInstance(Music music, MusicSet musicSet) {
        MusicMenuDialog2 dialog = new MusicMenuDialog2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Only a change reported for this same music is applied; its favourite flag is copied into
        // the local object, which the heart's click handler reads later.
        if (MusicUtil.isSameMusic(this.music, music)) {
            this.music.setFavorite(music.isFavorite());
            // The icon is null until onBindTitle has run, so the flag is still copied while the
            // icon update is skipped.
            if (favoriteIcon != null) favoriteIcon.setSelected(music.isFavorite());
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object object, View view) {
        if ("dialogFavorite".equals(object)) {
            // The heart uses the theme's icon colour when unselected and a fixed colour when
            // selected.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedColorStateList(theme.getIconColor(), -42406));
            return true;
        } else if ("dialogTitleIcon".equals(object)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getIconColor()));
            return true;
        }
        return super.interpretTag(theme, object, view);
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        list.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        list.add(MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        list.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        list.add(MenuItem2.create(R.string.audio_editor_title, R.drawable.ic_menu_audio_editor));
        list.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        list.add(MenuItem2.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        // Set ids -11, -2 and any positive id get Remove; every other id gets Delete. For example,
        // id 7 gives Remove and id -5 gives Delete.
        if (set.getId() == -11 || set.getId() == -2 || set.getId() > 0) {
            list.add(MenuItem2.create(R.string.remove, R.drawable.ic_menu_remove));
        } else {
            list.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return list;
    }

    @Override
    protected void onItemClicked(MenuItem2 item) {
        // Every item first closes this menu, and the chosen action, often another dialog, follows.
        dismiss();
        // Items are told apart by their text resource, so each string must be used by only one
        // item, and a new item needs a matching case.
        switch (item.getTextRes()) {
            case R.string.play_next_2:
                AudioController.getInstance().appendMusicToNext(this.music);
                break;
            case R.string.add_to:
                ActivityPlaylistSelect.startWithMusic(this.activity, this.music);
                break;
            case R.string.operation_enqueue:
                AudioController.getInstance().appendMusic(this.music);
                break;
            case R.string.remove:
                // Remove binds the set as well as the music, in mode 2; Delete below binds only
                // the music, in mode 1.
                CommonDialog.newInstanceWithBinding(2, new DialogBinding().setMusic(this.music).setMusicSet(this.set))
                        .show(getHostFragmentManager(), null);
                break;
            case R.string.delete:
                CommonDialog.newInstanceWithBinding(1, new DialogBinding().setMusic(this.music)).show(getHostFragmentManager(), null);
                break;
            case R.string.dlg_manage_artwork:
                // This dialog is shown on the activity's own fragment manager, while the confirm
                // and detail dialogs use getHostFragmentManager.
                ManageArtworkDialog
                        .newInstance(ArtworkRequest.forMusic(this.music))
                        .show(this.activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_share_music:
                AppUtils.shareMusic(this.activity, this.music);
                break;
            case R.string.dlg_ringtone_2:
                CommonDialog.newInstanceWithBinding(6, new DialogBinding().setMusic(this.music)).show(getHostFragmentManager(), null);
                break;
            case R.string.audio_editor_title:
                ActivityAudioEditor.start(this.activity, this.music);
                break;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // createItems and onBindTitle dereference both fields, so the bundle must carry the
        // "music" and "set" keys written by newInstance.
        this.music = bundle.getParcelable("music");
        this.set = bundle.getParcelable("set");
    }

    @Override
    protected void onBindTitle(View viewGroup, TextView textView, ImageView imageView) {
        ((ViewGroup) viewGroup).removeAllViews();
        // The header container is emptied first, and the custom title layout is then inflated into
        // it and attached.
        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_music_detail_title, ((ViewGroup) viewGroup), true);
        this.titleView = (TextView) viewGroup.findViewById(R.id.bottom_menu_title);
        this.titleView.setOnClickListener(v -> {
            // When NetworkUtils.isActionAllowed returns false, the tap does nothing and the menu
            // stays open.
            if (NetworkUtils.isActionAllowed()) {
                ActivityEditTags.start(this.activity, this.music);
                dismiss();
            }
        });
        this.titleView.setText(this.music.getTitle());
        this.favoriteIcon = (ImageView) viewGroup.findViewById(R.id.bottom_menu_title_icon);
        // The drawable switches between the plain and filled heart according to selected state,
        // which mirrors the music's favourite flag.
        this.favoriteIcon.setImageDrawable(
                ColorUtil.createSelectedDrawable(viewGroup.getContext(), new int[]{R.drawable.ic_menu_favorite, R.drawable.ic_menu_favorite_selected}));
        this.favoriteIcon.setSelected(this.music.isFavorite());
        this.favoriteIcon.setOnClickListener(v -> {
            if (NetworkUtils.isActionAllowed()) {
                ElasticAnimator.getInstance().animate(this.favoriteIcon);
                AudioController.getInstance().toggleFavorite(this.music);
                // The icon is set from the music object after the toggle; onMusicChanged also
                // updates it when a change is reported for the same music.
                this.favoriteIcon.setSelected(this.music.isFavorite());
            }
        });
        ImageView iconView2 = (ImageView) viewGroup.findViewById(R.id.bottom_menu_title_icon_2);
        iconView2.setImageResource(R.drawable.ic_menu_song_detail);
        iconView2.setOnClickListener(v -> {
            // The detail dialog is opened after dismissing, on the host fragment manager, and
            // needs no network check.
            dismiss();
            MusicDetailDialog.newInstance(MusicMenuDialog2.this.music).show(MusicMenuDialog2.this.getHostFragmentManager(), null);
        });
    }
}
