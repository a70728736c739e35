/*
 * Lets the user pick songs to add to the MusicSet passed in the Intent, with text search, a source
 * spinner, an alphabet index bar and a select-all checkbox. Choices are held in two lists:
 * selectedMusics holds the chosen songs and excludedMusics holds songs that select-all must skip
 * and that still count as covered when the checkbox state is worked out. Songs load through a
 * background task chosen by the spinner. The search box filters the adapter, and
 * updateSelectionState() keeps the checkbox and the title count in step after each change. Across
 * recreation the selection goes through TempDataStore rather than the Bundle.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.eliferun.music.R;
import com.prisario.music.activity.helper.EmptyViewHelper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.util.TempDataStore;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import executor.BackgroundExecutor;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import util.StatusBarUtil;
import com.lb.library.StringUtil;
import com.lb.library.progress.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddMusic extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    AddMusicAdapter adapter;
    RecyclerIndexController indexController;
    MusicSet musicSet;
    EmptyViewHelper emptyView;
    private Toolbar toolbar;
    private EditText searchEdit;
    private CheckBox selectAllCheckBox;
    private CustomSpinner spinner;
    /**
     * Songs the user has chosen; its size drives the toolbar title.
     */
    final ArrayList selectedMusics = new ArrayList();
    /**
     * Songs select-all leaves out; they are not needed in selectedMusics for the checkbox to show
     * as checked.
     */
    final ArrayList excludedMusics = new ArrayList();

    public static void start(Context context, MusicSet set) {
        Intent intent = new Intent(context, ActivityAddMusic.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        context.startActivity(intent);
    }

    final void updateSelectionState() {
        // The listener is removed while the box is set in code; otherwise setChecked() would call
        // onCheckedChanged() and clear and refill the selection.
        this.selectAllCheckBox.setOnCheckedChangeListener(null);
        List musics = adapter.musics;
        boolean allSelected;
        // Checked only when something is selected and every song now in the adapter is either
        // selected or excluded. With adapter [A, B, C], selected [A, B] and excluded [C], the box
        // is checked; with nothing excluded it is not.
        if (this.selectedMusics.isEmpty() || musics.isEmpty()) {
            allSelected = false;
        } else {
            allSelected = true;
            for (Object item : musics) {
                Music music = (Music) item;
                if (!this.selectedMusics.contains(music)) {
                    if (!this.excludedMusics.contains(music)) {
                        allSelected = false;
                        break;
                    }
                }
            }
        }
        this.selectAllCheckBox.setChecked(allSelected);
        this.selectAllCheckBox.setOnCheckedChangeListener(this);
        int size = this.selectedMusics.size();
        Toolbar bar;
        int stringId;
        Object[] args;
        // Counts 0 and 1 use the singular string and 2 or more the plural; both branches pass the
        // same count and toolbar.
        if (size < 2) {
            bar = this.toolbar;
            stringId = R.string.select_music;
            args = new Object[]{size};
        } else {
            bar = this.toolbar;
            stringId = R.string.select_musics;
            args = new Object[]{size};
        }
        bar.setTitle(getString(stringId, args));
    }

    @Override
    protected final void initViews(View container, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(container.findViewById(R.id.status_bar_space));
        this.toolbar = (Toolbar) container.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(new AddMusicNavListener(this));
        toolbar.inflateMenu(R.menu.add_to_list_menu);
        toolbar.setOnMenuItemClickListener(new AddMusicMenuListener(this));
        this.searchEdit = (EditText) container.findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        this.spinner = (CustomSpinner) container.findViewById(R.id.main_info_spinner);
        spinner.setArrayResource(R.array.search_set_array);
        spinner.setOnItemClickListener(this);
        this.selectAllCheckBox = (CheckBox) findViewById(R.id.main_info_checkbox);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        // Only on recreation, where the selection saved by onSaveInstanceState() is read back from
        // TempDataStore.
        if (savedInstanceState != null) {
            this.selectedMusics.clear();
            ArrayList saved = (ArrayList) TempDataStore.get("KEY_SELECT_MUSIC", true);
            if (saved != null) {
                this.selectedMusics.addAll(saved);
            }
        }
        MusicRecyclerView recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.adapter = new AddMusicAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(this.adapter);
        this.emptyView = new EmptyViewHelper(recyclerView, (ViewStub) container.findViewById(R.id.layout_list_empty));
        RecyclerIndexBar indexBar = (RecyclerIndexBar) container.findViewById(R.id.recyclerview_index);
        this.indexController = new RecyclerIndexController(recyclerView, indexBar);
        // Loading runs in the background, so this first updateSelectionState() sees whatever the
        // adapter holds at this point.
        reloadMusics();
        updateSelectionState();
        afterInit();
    }

    @Override
    protected final boolean checkParams(Bundle savedInstanceState) {
        if (getIntent() != null) {
            this.musicSet = (MusicSet) getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // With no set to add to, this returns true straight away and skips the base class check.
        if (this.musicSet == null) {
            return true;
        }
        return super.checkParams(savedInstanceState);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Null or empty text becomes "", and other text is lowercased before filtering.
        String key = StringUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        this.adapter.filter(key);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_add_music;
    }

    @Override
    public final void reloadMusics() {
        int type;
        // Spinner entry 0 maps to type -1 and any other entry to -2; the type goes to the
        // background load task.
        if (this.spinner.getSelectedIndex() == 0) {
            type = -1;
        } else {
            type = -2;
        }
        BackgroundExecutor.execute(new AddMusicLoadTask(this, type));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button.getId() == R.id.main_info_checkbox) {
            // Unchecking clears the whole selection, including songs hidden by the current filter;
            // checking selects every song the adapter now holds except the excluded ones.
            this.selectedMusics.clear();
            if (isChecked) {
                this.selectedMusics.addAll(this.adapter.musics);
                this.selectedMusics.removeAll(this.excludedMusics);
            }
            this.adapter.refresh();
            updateSelectionState();
        }
    }

    @Override
    protected void onDestroy() {
        LoadingDialog.dismiss();
        // Null when initViews() did not get as far as creating it.
        if (this.indexController != null) {
            this.indexController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only the source spinner uses this listener, so changing its entry reloads the list for
        // the new source.
        reloadMusics();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is handed to TempDataStore, not the Bundle, and initViews() reads it back under
        // the same key.
        TempDataStore.put("KEY_SELECT_MUSIC", this.selectedMusics);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
