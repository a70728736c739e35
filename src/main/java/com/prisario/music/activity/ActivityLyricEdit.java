/*
 * Lets the user write or edit the lyric for one song and save it as a lyric file. initView reads
 * the song and sets up the toolbar and the editor. It then queues a task that reads the clipboard
 * and asks LyricTaskManager to load the current lyric, with this activity as the callback.
 * onLyricLoaded builds highlighted text off the main thread, and setEditorText fills the box only
 * if it is still empty, fixing editMode at that point. A text watcher keeps the paste, delete and
 * save controls in step with the text and editMode. saveLyric writes the file on a background
 * executor, links the song to it and closes, and a visible save item makes back ask for
 * confirmation first.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import dialog.DialogHelper;
import dialog.DialogUtils;

import async.AsyncTasks;

import app.audio.IntentUtils;

import clipboard.ClipboardHelper;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.AndroidUtil;

import app.core.DialogStyles;
import app.core.ToolbarUtils;

import executor.BackgroundExecutor;

import loader.LyricTaskManager;

import u5.LyricResult;

import app.lyric.LyricCallback;
import lyric.LyricFiles;
import app.lyric.LyricLoader;
import app.lyric.LyricRequest;
import app.lyric.LyricUtils;

import skin.Theme;
import theme.ThemeManager;

import util.DensityUtils;
import util.DrawableFactory;
import util.MainThread;
import util.MusicPathUtil;
import util.TextInputUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityLyricEdit extends BaseActivity implements LyricCallback {
    /**
     * Clipboard text is captured only on a fresh start, not after recreation, and is cleared once
     * pasted so the paste button stays hidden afterwards.
     */
    private String pastedText;
    private MenuItem deleteItem, saveItem;
    private View pasteButton;
    private EditText editText;
    /**
     * Only results of type 0 or 5 are stored here; other types leave the previous value in place.
     */
    private LyricResult currentLyric;
    private Music music;
    // 0: nothing loaded yet, 1: no existing lyric, 2: existing lyric loaded
    private int editMode = 0;
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean isEmpty = TextUtils.isEmpty(s);
            // The paste button shows only while the box is empty and clipboard text is waiting.
            ViewUtil.setGone(pasteButton, !isEmpty || pastedText == null);
            deleteItem.setVisible(!isEmpty);
            // Save visibility is left alone until loading sets editMode. In mode 1 the box needs
            // text; in mode 2 save stays visible even when the box is empty, so an existing lyric
            // can be cleared and saved.
            if (editMode != 0)
                saveItem.setVisible(!isEmpty || editMode == 2);
        }
    };

    private void saveLyric() {
        // Null text becomes "". Empty text is rejected with a toast only in mode 1; in other modes
        // an empty string is written to the file.
        String result = TextInputUtil.getText(editText, true);
        if (result == null)
            result = "";
        if (TextUtils.isEmpty(result) && 1 == editMode) {
            ToastUtil.showWithDuration(this, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
        } else {
            final String lyric = result;
            BackgroundExecutor.get().execute(() -> {
                Music item = music;
                // The target path is built from the song and the display name of its file path.
                String path = LyricFiles.getLyricPath(item, MusicPathUtil.getDisplayName(item.getPath()));
                boolean result1 = LyricFiles.writeLyric(lyric, path);
                // The outcome is handled on the main thread. On success the song is linked to the
                // new file and the editor closes; on failure a toast appears and the edit stays
                // open.
                MainThread.get().post(() -> {
                    if (result1) {
                        ToastUtil.show(ActivityLyricEdit.this, R.string.audio_editor_succeed);
                        LyricLoader.renameMusic(music, path);
                        finish();
                    } else
                        ToastUtil.show(ActivityLyricEdit.this, R.string.save_lyric_failed);
                });
            });
        }
    }

    private void loadLyricContent(LyricResult currentLyric, int encode) {
        // Building the highlighted text runs on AsyncTasks, and the result is posted back to the
        // main thread.
        AsyncTasks.execute(() -> {
            final CharSequence sequence = LyricUtils.buildHighlightedText(currentLyric, encode);
            MainThread.get().post(() -> setEditorText(sequence));
        });
    }

    private void setEditorText(CharSequence content) {
        // Loading is asynchronous, so the result can arrive after the activity is destroyed or
        // after the user has typed or pasted. It is applied only while the activity is alive and
        // the box is still empty, and editMode is set only in that case.
        if (!isDestroyed() && TextUtils.isEmpty(editText.getText())) {
            editText.setText(content);
            editText.setHint(getString(R.string.add_lyric_hint) + "\n\nExample:\n\n[04:18.14]Michael Jackson - Beat It \n[00:38.36]They told him\n[00:39.38]Don't you ever come around here\n[00:41.38]Don't wanna see your face\n[00:42.87]You better disappear\n[00:44.88]The fire's in their eyes\n[00:46.37]And their words are really clear\n[00:48.12]So beat it, just beat it\n\n\n\n\n");
            boolean isEmpty = TextUtils.isEmpty(content);
            // A null or empty lyric puts the editor in mode 1 (nothing to replace); any loaded
            // text puts it in mode 2.
            editMode = isEmpty ? 1 : 2;
            if (!isEmpty) {
                // The cursor move is posted to run after setText, which leaves the caret at the
                // start of the loaded lyric.
                editText.post(() -> editText.setSelection(0));
            }
        }
    }

    /**
     * The song travels under the "music" extra that initView reads back.
     */
    public static void start(Context context, Music music) {
        if (IntentUtils.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
        } else {
            Intent intent = new Intent(context, ActivityLyricEdit.class);
            intent.putExtra("music", music);
            context.startActivity(intent);
        }
    }

    private void showBackConfirm() {
        final DialogHelper.Builder builder = DialogStyles.createDialog(this);
        builder.title = getString(R.string.lyric_edit_back_title);
        builder.message = getString(R.string.lyric_edit_back_msg);
        builder.positiveText = getString(R.string.lyric_edit_back_title);
        builder.negativeText = getString(R.string.cancel);
        // Confirming dismisses the dialog and ends the activity, dropping the unsaved text.
        builder.positiveListener = (dialog, which) -> {
            DialogUtils.dismiss(ActivityLyricEdit.this, builder);
            AndroidUtil.end(ActivityLyricEdit.this);
        };
        DialogHelper.show(this, builder);
    }

    private void showDeleteConfirm() {
        final DialogHelper.Builder builder = DialogStyles.createDialog(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.lyric_edit_delete_msg);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            DialogUtils.dismiss(ActivityLyricEdit.this, builder);
            // Clearing the text fires the watcher, which hides delete and resets save for the
            // current editMode.
            editText.setText("");
        };
        DialogHelper.show(this, builder);
    }

    @Override
    public boolean isEnabled(Context changedConfig) {
        return true;
    }

    @Override
    protected boolean isLightTheme(Theme theme) {
        return theme.isLight();
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("toolbar".equals(tag)) {
            Toolbar toolbar = (Toolbar) view;
            ToolbarUtils.applyToolbarThemeMode(toolbar, theme, false, null);
            ToolbarUtils.tintMenuItems(toolbar, theme.getTextColor());
            return true;
        } else if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getHintColor());
            editText.setHintTextColor(theme.isLight() ? 0x4d000000 : 0x4dffffff);
            ViewUtil.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        } else if ("pasteBackground".equals(tag)) {
            view.setBackground(DrawableFactory.createRoundSelector(theme.isLight() ? 0x1a000000 : 0x1affffff, theme.getThemeColor(), DensityUtils.dp2px(this, 50.0f)));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null)
            music = intent.getParcelableExtra("music");
        // Without a song there is nothing to load or save, so the activity finishes before any
        // view setup.
        if (music == null) {
            finish();
            return;
        }
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_lyric_edit);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_lyric_delete)
                showDeleteConfirm();
            else if (item.getItemId() == R.id.menu_lyric_save)
                saveLyric();
            return true;
        });
        deleteItem = toolbar.getMenu().findItem(R.id.menu_lyric_delete);
        saveItem = toolbar.getMenu().findItem(R.id.menu_lyric_save);
        // Both items start hidden; the text watcher shows them once there is text or the lyric has
        // loaded.
        deleteItem.setVisible(false);
        saveItem.setVisible(false);
        editText = rootView.findViewById(R.id.lrc_edit_input);
        editText.addTextChangedListener(textWatcher);
        pasteButton = findViewById(R.id.btn_paste);
        // Pasting fills the box, moves the caret to the end and uses up the captured clipboard
        // text.
        pasteButton.setOnClickListener(v -> {
            if (pastedText != null) {
                editText.setText(pastedText);
                editText.setSelection(pastedText.length());
                pastedText = null;
            }
        });
        // The clipboard read and the lyric load are posted to run later on the UI thread rather
        // than immediately in initView.
        editText.post(() -> {
            if (savedInstanceState == null)
                pastedText = new ClipboardHelper(ActivityLyricEdit.this).getText();
            LyricTaskManager.getInstance().load(new LyricRequest(music), 3, ActivityLyricEdit.this);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lryic_edit;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation whenever save is visible, so leaving with saveable text is
        // never silent.
        if (saveItem != null && saveItem.isVisible())
            showBackConfirm();
        else
            super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        editText.requestFocus();
    }

    @Override
    public void onRequestStart(LyricRequest request) {
    }

    @Override
    public boolean needsReload(LyricRequest request) {
        return true;
    }

    @Override
    public void onLyricLoaded(LyricRequest request, LyricResult lyrics) {
        // When no usable lyric has arrived, setEditorText(null) leaves the box empty and sets mode
        // 1.
        if (lyrics.getType() == 0 || lyrics.getType() == 5)
            currentLyric = lyrics;
        if (currentLyric != null)
            loadLyricContent(currentLyric, ThemeManager.getInstance().getCurrentTheme().getLyricEncoding());
        else
            setEditorText(null);
    }
}
