/*
 * Batch-edit screen for a music set. The intent supplies the set, an optional target song to
 * preselect and scroll to, and a top offset. A song list can also be stashed in PreferenceUtils
 * instead of being passed in the intent. Songs load through BaseActivity's loadInBackground and
 * onLoadComplete: the stashed list is queried once, otherwise the whole set is loaded, and a set
 * with id -9 is built from AudioController's play list. MusicEditAdapter holds the list and
 * selection and reports changes back through SelectionCountListener. The search box, index bar,
 * select-all button and the menu bound by PlaylistEditMenu all work on the adapter's filtered
 * data.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.DuplicateMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ui.adapter.MusicEditAdapter;
import ui.adapter.SelectionCountListener;

import app.audio.AudioController;

import data.MusicManager;

import dialog.DialogUtils;

import config.ItemHeightUtil;

import skin.Theme;
import theme.ThemeManager;

import app.theme3.DialogTags;

import app.library.ui.PlaylistEditMenu;
import app.library.ui.RecyclerEmptyModel;

import util.ColorLuminance;
import util.ColorUtil;
import util.DensityUtils;
import util.DrawableFactory;
import util.ListUtils;
import util.MusicUtil;
import util.PreferenceUtils;
import util.StatusBarUtil;
import util.TextInputUtil;
import util.ViewUtil;

public class ActivityEdit extends BaseActivity implements SelectionCountListener, TextWatcher {
    private RecyclerIndexController indexHelper;
    private RecyclerEmptyModel emptyView;
    private MusicSet musicSet;
    private Music targetMusic;
    private MusicEditAdapter musicAdapter;
    private MusicRecyclerView musicList;
    private Toolbar toolbar;
    private ImageView selectAllButton;
    private boolean firstLoad = true;
    private EditText searchEdit;
    private ImageView clearButton;
    private int topOffset;
    /**
     * Filled from the PreferenceUtils entry in initView and read by the next background load.
     * onLoadComplete clears it, so later reloads fall back to the whole set.
     */
    private List editList;

    /**
     * The extra keys "set", "music" and "topOffset" must match the ones initView reads.
     */
    public static void launch(Context context, MusicSet musicSet, Music targetMusic, int topOffset) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", musicSet);
        intent.putExtra("music", targetMusic);
        intent.putExtra("topOffset", topOffset);
        context.startActivity(intent);
    }

    public static void launchWithList(Context context, MusicSet musicSet, List musicList, Music targetMusic, int topOffset) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", musicSet);
        intent.putExtra("music", targetMusic);
        intent.putExtra("topOffset", topOffset);
        // The list travels through PreferenceUtils under "EditMusicList" rather than the intent,
        // and initView reads it back under the same key.
        PreferenceUtils.put("EditMusicList", musicList);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor(Theme theme) {
        return ItemHeightUtil.getColor(this, theme);
    }

    @Override
    protected boolean isStatusBarLightMode(Theme theme) {
        // When alpha is below 204 of 255, the bar is see-through enough that the theme's own light
        // flag decides. Otherwise the luminance of the bar color decides.
        int color = getStatusBarColor(theme);
        if (Color.alpha(color) < 204) {
            return theme.isLightTheme();
        }
        return ColorLuminance.isLight(color);
    }

    @Override
    public void onMusicListChanged() {
        // For id -9, each play-list song is wrapped as DuplicateMusic and handed straight to
        // onLoadComplete, with no background load. Any other id reloads through loadData.
        if (musicSet.getId() == -9) {
            List<Music> list = AudioController.getInstance().getPlayList(true);
            List<DuplicateMusic> duplicateMusics = new ArrayList<>(list.size());
            for (Music music : list) {
                duplicateMusics.add(new DuplicateMusic(music));
            }
            onLoadComplete(null, duplicateMusics);
        } else {
            loadData();
        }
    }

    public Set getSelectedMusics() {
        return musicAdapter.getSelectedMusic();
    }

    /**
     * Clears both the toolbar button state and the adapter selection, so the two stay in step.
     */
    public void resetSelection() {
        selectAllButton.setSelected(false);
        musicAdapter.clearSelection();
    }

    @Override
    public void onSelectCountChanged(int selectCount) {
        selectAllButton.setSelected(musicAdapter.isAllSelected());
        if (selectCount == 1) {
            toolbar.setTitle(getString(R.string.select_music, selectCount));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, selectCount));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The keyword is lowercased and set first, because the select-all state, the index and the
        // empty view below all read the filtered result. Text that MusicUtil reports as empty
        // becomes "".
        musicAdapter.setKeyword(MusicUtil.isEmpty(s) ? "" : s.toString().toLowerCase());
        // The clear button is hidden while the box is empty.
        ViewUtil.setGone(clearButton, TextUtils.isEmpty(s));
        selectAllButton.setSelected(musicAdapter.isAllSelected());
        indexHelper.updateIndex(musicSet, musicAdapter.getFilteredMusic());
        if (musicAdapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.showList();
        }
    }

    @Override
    public boolean applyThemeTag(Theme theme, Object mTag, View view) {
        if ("selectAll".equals(mTag)) {
            // When the toolbar already uses the theme color, the theme color cannot mark selection
            // against it, so the highlight and text colors are used instead.
            ColorStateList colorStateList = theme.getToolbarColor() == theme.getThemeColor() ? ColorUtil.createSelectedColors(theme.getHighlightColor(), theme.getTextColor()) : ColorUtil.createSelectedColors(theme.getTextColor(), theme.getThemeColor());
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        } else if ("bottomDivider".equals(mTag)) {
            // The divider is recolored only when both the theme and its background are light. The
            // tag still counts as handled in every other case.
            if (theme.isLightTheme() && theme.isLightBackground()) {
                view.setBackgroundColor(436207616);
            }
            return true;
        } else if ("bottomMenuItem".equals(mTag)) {
            ViewUtil.setBackground(view, DrawableFactory.createStateDrawable(0, theme.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(mTag)) {
            ColorStateList color = ColorUtil.createStateColors(theme.getTextColor(), theme.getTextColor(), theme.getHighlightColor());
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, color);
            }
            return true;
        } else if ("editTextBackground".equals(mTag)) {
            ViewUtil.setBackground(view, DrawableFactory.createRoundDrawable(DensityUtils.dpToPx(view.getContext(), 8.0f), theme.isLightBackground() ? 335544320 : 352321535));
            return true;
        } else if ("titleColor".equals(mTag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                textView.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        }
        return super.applyThemeTag(theme, mTag, view);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // A missing set falls back to MusicSet(-1). Because the adapter flag below tests id > 0,
        // that set gets false.
        musicSet = getIntent().getParcelableExtra("set");
        topOffset = getIntent().getIntExtra("topOffset", 0);
        if (musicSet == null) {
            musicSet = new MusicSet(-1);
        }
        // Reads the list that launchWithList stashed under the same key.
        editList = (List) PreferenceUtils.get("EditMusicList", true);
        targetMusic = (Music) getIntent().getParcelableExtra("music");
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        // Wraps content in width and fills the height, at the toolbar's end.
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, layoutParams);
        selectAllButton = selectAllLayout.findViewById(R.id.main_info_selectall);
        // Ignored while the filtered list is empty. Otherwise it flips the button's own selected
        // flag and applies that value to all items.
        selectAllButton.setOnClickListener(v -> {
            if (musicAdapter.getItemCount() == 0) {
                return;
            }
            v.setSelected(!v.isSelected());
            musicAdapter.selectAll(v.isSelected());
        });
        musicList = (MusicRecyclerView) findViewById(R.id.recyclerview);
        musicList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        musicAdapter = new MusicEditAdapter(musicList, getLayoutInflater(), musicSet, musicSet.getId() > 0);
        musicAdapter.setListener(this);
        // The target song is put in the selection before any data is loaded, so it starts out
        // selected.
        if (targetMusic != null) {
            musicAdapter.addToSelection(targetMusic);
        }
        musicList.setAdapter(musicAdapter);

        RecyclerIndexBar recyclerIndexBar = rootView.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexController(musicList, recyclerIndexBar);

        emptyView = new RecyclerEmptyModel(musicList, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.music_empty));

        clearButton = findViewById(R.id.search_edit_clear);
        // The lambda reads searchEdit only when clicked, and by then it has been assigned two
        // lines below.
        clearButton.setOnClickListener(v -> searchEdit.setText(""));
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        TextInputUtil.setMaxLength(searchEdit, 120);
        // This activity is its own TextWatcher, so each edit runs afterTextChanged.
        searchEdit.addTextChangedListener(this);
        new PlaylistEditMenu(this, musicSet, (ViewGroup) findViewById(R.id.music_edit_layout)).bindMenu();
        // Triggers the first load, then sets the toolbar title from the selection, which may
        // already hold the target song.
        onMusicListChanged();
        onSelectCountChanged(musicAdapter.getSelectedMusic().size());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Rebinds the list divider tag after the base class applies the new theme.
        ThemeManager.getInstance().bindTag(musicList, DialogTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 1 with RESULT_OK clears the selection; any other result
        // keeps it.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                resetSelection();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (indexHelper != null) {
            indexHelper.release();
        }
        // Closes every open dialog before the activity is destroyed.
        DialogUtils.dismissAll();
        super.onDestroy();
    }

    @Override
    protected Object loadInBackground(Object param) {
        if (editList != null) {
            // A copy is handed to queryMusicList, so the query never works on the field's own
            // list.
            ArrayList tempList = new ArrayList(editList);
            return MusicManager.getInstance().queryMusicList(tempList);
        }
        return MusicManager.getInstance().getMusicList(musicSet);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadComplete(Object param, Object data) {
        if (editList != null) {
            // Clearing the stash here makes the next onMusicListChanged reload the whole set
            // instead of the stashed subset.
            editList = null;
        }
        List<Music> musicList = (List<Music>) data;
        // With nothing to edit, the screen closes. This also happens for set -9 when the play list
        // is empty.
        if (ListUtils.isEmpty(musicList)) {
            finish();
            return;
        }
        musicAdapter.setMusicList(musicList);
        onSelectCountChanged(musicAdapter.getSelectedMusic().size());
        // 首次加载时滚动到指定歌曲
        if (firstLoad) {
            firstLoad = false;
            if (targetMusic != null) {
                int targetPos = musicList.indexOf(targetMusic);
                // A result of -1 means the song is absent, and position 0 is already at the top,
                // so both skip scrolling.
                if (targetPos > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) this.musicList.getLayoutManager();
                    if (layoutManager != null) {
                        // Places the target topOffset pixels below the top. The posted plain
                        // scroll runs after the pending layout pass.
                        layoutManager.scrollToPositionWithOffset(targetPos, topOffset);
                        this.musicList.post(() -> layoutManager.scrollToPosition(targetPos));
                    }
                }
            }
        }
        // The empty or list choice uses the filtered count, so an active keyword can show the
        // empty view even when songs were loaded.
        if (musicAdapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.showList();
        }
        // The index bar is rebuilt from the filtered songs so its sections match what the list
        // shows.
        indexHelper.updateIndex(musicSet, musicAdapter.getFilteredMusic());
    }
}
