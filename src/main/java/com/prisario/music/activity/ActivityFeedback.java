/*
 * Runs the feedback screen, where the user toggles category tags, types a message, attaches images
 * and submits. One FeedbackManager holds the chosen categories, the image Uris and the message
 * text, and it sends them; tag clicks, the attachment listeners and submitFeedback all change that
 * shared state. The submit button stays disabled until the text watcher counts at least five
 * non-whitespace characters. Picked images and the email chooser result come back through
 * onActivityResult and are handed to the manager. applyTheme styles each view according to the
 * string tag it is given.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import app.util.ActivityLauncher;
import common.ActivityResults;
import util.AppConfig;
import util.ColorUtil;
import util.DensityUtils;
import util.DrawableFactory;
import util.StatusBarUtil;
import util.TextInputUtil;
import util.ViewUtil;

import ui.adapter.AttachmentAdapter;

import config.ItemHeightUtil;

import app.dialog.FeedbackDialog;

import app.core.FeedbackManager;
import app.core.ToolbarUtils;

import listener.ListItemClickListener;

import task.TaskRunner;

import skin.Theme;

public class ActivityFeedback extends BaseActivity {

    /**
     * Created once in initViews and kept when views are rebuilt, so chosen tags and attached
     * images outlive a rebuild; the tag clicks, the attachment listeners and submitFeedback all
     * read and change its lists.
     */
    private FeedbackManager feedbackSender;
    private TextView tagDisplay;
    private ViewGroup tagContainer;
    private AttachmentAdapter attachmentAdapter;
    private EditText inputEditText;
    private TextView submitButton;
    private RecyclerView attachmentRecycler;

    /**
     * Called from onActivityResult through handlePickedImage; the result object is cast straight
     * to a Uri.
     */
    private final ActivityResults.ActivityResultListener attachmentPickListener = new ActivityResults.ActivityResultListener() {
        @Override
        public void onResult(Object result) {
            addAttachment((Uri) result);
        }

        public void addAttachment(Uri imageUri) {
            feedbackSender.getImages().add(imageUri);
            // The adapter gets the whole image list again, not just the new item, and then scrolls
            // to its last position so the new image is in view; with three adapter items it
            // scrolls to position 2.
            attachmentAdapter.setItems(feedbackSender.getImages());
            attachmentRecycler.scrollToPosition(attachmentAdapter.getItemCount() - 1);
        }
    };

    private void submitFeedback() {
        String content = TextInputUtil.getText(inputEditText, true);
        // The content is taken from the input field just before send, so it is whatever the field
        // holds at the moment of the click.
        feedbackSender.setContent(content);
        feedbackSender.send();
    }

    private void refreshTagDisplay() {
        // Builds text such as "#a #b " with a trailing space; an empty category list gives an
        // empty string.
        StringBuilder tagText = new StringBuilder();
        // The cast treats getCategories as a list of strings, matching the tag text added in
        // initViews.
        for (String tag : (List<String>) feedbackSender.getCategories()) {
            tagText.append("#").append(tag).append(" ");
        }
        tagDisplay.setText(tagText.toString());
    }

    public static void start(Activity activity) {
        ActivityLauncher.startActivity(activity, new Intent(activity, ActivityFeedback.class));
    }

    @Override
    protected boolean isDarkMode(Theme theme) {
        return theme.isDark();
    }

    @Override
    public boolean applyTheme(Theme theme, Object type, View view) {
        // Only dark themes get this background here; light themes fall through to the base class.
        if ("activityBackgroundColor".equals(type) && theme.isDark()) {
           view.setBackgroundColor(-460552);
           return true;
        }
        if ("toolbar".equals(type)) {
            ToolbarUtils.applyToolbarThemeMode((Toolbar) view, theme, false, null);
            return true;
        }
        // 为标签设置文字颜色与背景
        if ("tagItemText".equals(type)) {
            TextView tagItem = (TextView) view;
            int themeColor = theme.getTextColor();
            tagItem.setTextColor(ColorUtil.createTintList(themeColor, -1));
            // Both layers use a 10dp corner radius. The colors of the first layer depend on dark
            // mode, the second uses the accent color, and createLayerDrawable combines the two
            // into one background.
            int dp10 = DensityUtils.dp2px(view.getContext(), 10.0f);
            int selectedBg = theme.isDark() ? 218103808 : 452984831;
            int unselectedBg = !theme.isDark() ? 872415231 : 637534208;
            Drawable bgSelected = DrawableFactory.createGradientDrawable(selectedBg, unselectedBg, ((float) dp10));
            Drawable bgUnselected = DrawableFactory.createGradientDrawable(theme.getAccentColor(), 872415231, (float) dp10);
            view.setBackground(ColorUtil.createLayerDrawable(bgSelected, bgUnselected, null));
            return true;
        }
        if ("editBackground".equals(type)) {
            int dp12 = DensityUtils.dp2px(view.getContext(), 12.0f);
            Drawable bgDrawable = DrawableFactory.createRoundedDrawable(dp12, theme.isDark() ? -1 : 452984831);
            view.setBackground(bgDrawable);
            return true;
        }
        // 设置输入框文字、提示和高亮颜色
        if ("inputEdit".equals(type)) {
            EditText editText = (EditText) view;
            int textColor = theme.getTextColor();
            editText.setTextColor(textColor);
            // Hint and highlight use the text color and the accent color at alpha 77 of 255, about
            // 30 percent.
            editText.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 77));
            editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getAccentColor(), 77));
            return true;
        }
        // 设置标签显示文本颜色为主题色
        if ("tagDisplay".equals(type)) {
            TextView displayTags = (TextView) view;
            displayTags.setTextColor(theme.getAccentColor());
            return true;
        }

        if ("buttonConfirm".equals(type)) {
            // The raw value 1000 is passed as the corner radius for both state drawables; it is
            // not converted from dp.
            int dp1000 = 1000;
            Drawable bgNormal = DrawableFactory.createGradientDrawable(theme.getAccentColor(), 872415231, dp1000);
            Drawable bgDisabled = DrawableFactory.createRoundedDrawable(dp1000, !theme.isDark() ? 872415231 : 637534208);
            view.setBackground(ColorUtil.createStateDrawable(bgNormal, bgDisabled));
            ((TextView) view).setTextColor(ColorUtil.createTextColorList(-1, -2130706433));
            return true;
        }
        return super.applyTheme(theme, type, view);
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The null check keeps the existing manager when initViews runs again after a view
        // rebuild.
        if (feedbackSender == null) {
            feedbackSender = new FeedbackManager(this)
                    .setAppName(getString(R.string.music_player))
                    .setAppVersion("7.3.5")
                    .setAuthority(getString(R.string.file_provider_name))
                    .setEmail(ItemHeightUtil.getFeedbackEmail());
        }

        tagDisplay = root.findViewById(R.id.feedback_tag_display);
        tagContainer = root.findViewById(R.id.feedback_tags);
        // Every child of the tag container is cast to TextView, and its visible text is the
        // category name stored in the manager.
        for (int i = 0; i < tagContainer.getChildCount(); i++) {
            TextView tagView = (TextView) tagContainer.getChildAt(i);
            String tag = tagView.getText().toString();
            // Restores the selection from the manager, so rebuilt tag views match the categories
            // already chosen.
            tagView.setSelected(feedbackSender.getCategories().contains(tag));
            tagView.setOnClickListener(v -> {
                // The selected state flips first, and the new state decides whether the tag is
                // added or removed, so the list stays in step with what is shown.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    feedbackSender.getCategories().add(tag);
                } else {
                    feedbackSender.getCategories().remove(tag);
                }
                refreshTagDisplay();
            });
        }
        // Fills the tag display once at startup, before any tag is clicked.
        refreshTagDisplay();

        submitButton = root.findViewById(R.id.feedback_submit);
        // Starts disabled; only inputTextWatcher turns it on, once it counts enough characters.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> submitFeedback());

        inputEditText = root.findViewById(R.id.feedback_input);

        // The watcher reads submitButton, so submitButton has to be assigned before any text
        // change can fire.
        inputEditText.addTextChangedListener(inputTextWatcher);

        attachmentRecycler = root.findViewById(R.id.feedback_attachment_recycler);
        attachmentRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // The adapter and its click listener are made once. setItems(null) starts it with no
        // attachments.
        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachmentAdapter(getLayoutInflater());
            attachmentAdapter.setItems(null);
            attachmentAdapter.setItemClickListener(attachmentClickListener);
        }
        // The adapter is attached on every initViews because releaseViews detaches it.
        attachmentRecycler.setAdapter(attachmentAdapter);

        ScrollView feedbackScrollView = root.findViewById(R.id.feedback_scroll_view);

        // The minimum height is four times the text size; 14px text gives 56px.
        inputEditText.setMinimumHeight((int) (inputEditText.getTextSize() * 4));
        // After layout, content taller than the scroll view is scrolled to the bottom. Otherwise
        // the input grows to fill the spare space minus 32dp. Example: a 1000px scroll view with
        // 800px content gives overflow -200; with 32dp = 96px and an input 150px tall,
        // requiredHeight = 200 - 96 + 150 = 254, applied only if it exceeds the current minimum.
        ViewUtil.runOnLayout(feedbackScrollView, () -> {
            int contentHeight = feedbackScrollView.getChildAt(0).getHeight();
            int scrollOverflow = contentHeight - feedbackScrollView.getHeight();
            if (scrollOverflow > 0) {
                feedbackScrollView.scrollTo(0, scrollOverflow);
            } else {
                int originalHeight = inputEditText.getMinimumHeight();
                int fixedDp = DensityUtils.dp2px(feedbackScrollView.getContext(), 32);
                int initialHeight = inputEditText.getHeight();
                int requiredHeight = -scrollOverflow - fixedDp + initialHeight;
                if (requiredHeight > originalHeight) {
                    inputEditText.setMinimumHeight(requiredHeight);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AppConfig.DEBUG) {
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        }
        // Image-pick results are checked first and end the method when handled.
        if (feedbackSender.handlePickedImage(requestCode, resultCode, data, attachmentPickListener)) {
            return;
        }
        // An email chooser result shows the feedback dialog from a posted named task, not directly
        // inside this callback.
        if (feedbackSender.isEmailChooserResult(requestCode, resultCode, data)) {
            TaskRunner.NamedTask dialogTask = new TaskRunner.NamedTask("showFeedbackDialog") {
                @Override
                public void run() {
                    FeedbackDialog.newInstance().show(getSupportFragmentManager(), null);
                }
            };
            postTask(dialogTask, true);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void releaseViews(boolean isFinishing) {
        super.releaseViews(isFinishing);
        // Detaching the adapter stops the old recycler from keeping it.
        attachmentRecycler.setAdapter(null);
        // 重建视图时保留输入框中的文本
        Editable inputContent = inputEditText.getText();
        // The typed Editable is captured before initContentView and written back afterwards
        // through the inputEditText field.
        Bundle outState = new Bundle();
        initContentView(outState);
        inputEditText.setText(inputContent);
    }

    /**
     * Handles taps on attachment items; each item is cast to a Uri.
     */
    private final ListItemClickListener attachmentClickListener = new ListItemClickListener() {

        @Override
        public void onItemClick(Object item, View view, int position) {
            onAttachmentClick((Uri) item, view, position);
        }

        public void onAttachmentClick(Uri imageUri, View view, int position) {
            // 点击占位项时打开图片选择器，否则将该附件从列表中移除
            if (AttachmentAdapter.PLACEHOLDER.equals(imageUri)) {
                feedbackSender.openImagePicker();
            } else {
                feedbackSender.getImages().remove(imageUri);
                attachmentAdapter.setItems(feedbackSender.getImages());
            }
        }
    };

    private final TextWatcher inputTextWatcher = new TextWatcher() {

        // Null counts as 0; "a b c" counts 3.
        public int countNonWhitespace(CharSequence input) {
            if (input == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < input.length(); i++) {
                if (!Character.isWhitespace(input.charAt(i))) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public void beforeTextChanged(CharSequence input, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence input, int start, int before, int count) {
            int nonWhitespaceCount = countNonWhitespace(input);
            // The button needs at least five non-whitespace characters: "abcd" leaves it disabled,
            // and "hi  there" (7) enables it.
            submitButton.setEnabled(nonWhitespaceCount >= 5);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
}
