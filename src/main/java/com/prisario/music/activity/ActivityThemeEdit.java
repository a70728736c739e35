/*
 * Lets the user adjust a picture theme's overlay alpha, blur radius and picture, and previews each
 * change live on an embedded main fragment and bottom-control fragment. initData restores the
 * theme being edited (sourceTheme) and a working copy (editTheme) from PreferenceUtils, falling
 * back to the current theme, and initViews sets the seek bars from editTheme. Every control
 * changes editTheme. It then either reapplies the theme at once (alpha) or calls refresh, whose
 * timestamped background-bitmap request comes back through onPreviewLoaded. Saving passes the
 * activity to ApplyThemeTask on a background executor, while onSaveInstanceState and finish put
 * and take both themes under the two preference keys.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.audio.IntentUtils;
import executor.BackgroundExecutor;
import dialog.BaseMusicFragment;
import image.ImageLoader;
import app.fragment2.MainControlFragment;
import app.fragment2.MainFragment;
import app.theme3.BitmapUtils;
import app.theme3.PictureColorTheme;
import skin.Theme;
import theme.ThemeManager;
import util.DensityUtils;
import util.DrawableFactory;
import util.PreferenceUtils;
import util.ScreenUtil;
import util.StatusBarUtil;

import com.eliferun.music.R;
import com.prisario.crop.CropUtils;
import com.prisario.crop.CropUtils.CropOptions;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerLocationView;

public class ActivityThemeEdit extends BaseActivity implements SeekBar.OnSeekChangeListener, View.OnClickListener {
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;
    private ScaleRelativeLayout scaleLayout;
    private SeekBar alphaSeekBar;
    private SeekBar blurSeekBar;
    /**
     * Timestamp tag of the newest preview that has been applied; onPreviewLoaded compares each
     * arriving result against it.
     */
    private long lastUpdateTime;
    /**
     * Working copy that every control changes. It is package-private because ApplyThemeTask reads
     * it after the activity has closed.
     */
    PictureColorTheme editTheme;
    /**
     * The theme as it was when editing began. ApplyThemeTask passes it to the theme factory and
     * may delete its picture file.
     */
    PictureColorTheme sourceTheme;


    /**
     * The screen is closed first and the save runs afterwards in the background. The task keeps a
     * reference to this activity and reads both theme fields from it, and the Application is
     * passed in for the task's prepare call.
     */
    private void saveTheme() {
        onBackPressed();
        Application application = getApplication();
        BackgroundExecutor.execute(new ApplyThemeTask(this, application));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are handled here; the restore button updates editTheme itself and
        // calls refresh.
        if (fromUser) {
            if (seekBar == alphaSeekBar) {
                int alpha = progress;
                // The progress (0 to 255) becomes the alpha of a black overlay; for example, 128
                // gives 0x80000000. Only the overlay changes, so applyTheme is enough and no new
                // bitmap is loaded.
                editTheme.setOverlayColor(Color.argb(alpha, 0, 0, 0));
                applyTheme(editTheme);
            } else if (seekBar == blurSeekBar) {
                // The blur radius (0 to 50) changes the bitmap itself, so refresh requests a newly
                // blurred background instead of reapplying the old one.
                editTheme.setBlurRadius(progress);
                refresh();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void hideFabAndLocation() {
        if (rootView != null) {
            // Posted so it runs after work already queued on the main thread, such as the fragment
            // transaction committed asynchronously in initViews. Each container is handled on its
            // own; when its fragment is missing, the button and location view are hidden directly.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    BaseMusicFragment mainFragment1 = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (mainFragment1 != null) {
                        mainFragment1.hideFabAndLocation(floatingButton, locationView);
                    } else {
                        floatingButton.hide(null, null);
                        locationView.setAllowShown(false);
                    }
                    BaseMusicFragment mainFragment2 = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                    if (mainFragment2 != null) {
                        mainFragment2.hideFabAndLocation(floatingButton, locationView);
                    } else {
                        floatingButton.hide(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    @Override
    protected Bitmap createBackgroundBitmap(Object object) {
        // The argument is ignored. The bitmap always comes from editTheme's current picture path
        // and blur radius, so it reflects the latest edits whenever it is requested.
        return BitmapUtils.loadBlurredBitmap(editTheme.getPicturePath(), editTheme.getBlurRadius());
    }


    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Both handled tags return true so the base class does not style the view as well; any
        // other tag falls through to super.
        if ("seekBar".equals(tag)) {
            int cornerSize = DensityUtils.dpToPx(this, 8f);
            // The track is a translucent white and the progress uses the theme colour, with 8dp
            // rounded corners.
            Drawable progressDrawable = DrawableFactory.createProgressDrawable(0x1AFFFFFF, theme.getThemeColor(), cornerSize);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(progressDrawable);
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("colorSelectView".equals(tag)) {
            ColorSelectView colorSelectView = (ColorSelectView) view;
            colorSelectView.setColor(theme.getThemeColor());
            return true;
        } else {
            return super.interpretTag(theme, tag, view);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        floatingButton = (CustomFloatingActionButton) findViewById(R.id.main_float_button);
        // The floating button and location view start hidden; hideFabAndLocation keeps them hidden
        // once the fragments exist.
        floatingButton.setShown(false);
        locationView = (RecyclerLocationView) findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        scaleLayout = (ScaleRelativeLayout) rootView.findViewById(R.id.scale_relative_layout);
        scaleLayout.setInterceptTouchEvent(true);
        // commitAllowingStateLoss does not run the transaction immediately, which is why
        // applyTheme and hideFabAndLocation look the fragments up inside posted runnables.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                .replace(R.id.main_bottom_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                .commitAllowingStateLoss();
        alphaSeekBar = (SeekBar) rootView.findViewById(R.id.image_edit_alpha);
        blurSeekBar = (SeekBar) rootView.findViewById(R.id.image_edit_blur);

        alphaSeekBar.setMax(255);
        // The overlay's alpha is scaled to the 0 to 255 bar. For example, 0x33000000 has alpha 51,
        // which gives 51/255 = 0.2, and that sets the bar to about 51.
        float alpha = Color.alpha(editTheme.getOverlayColor()) / (float) alphaSeekBar.getMax();
        alphaSeekBar.setProgressInner((int) (alpha * alphaSeekBar.getMax()));

        blurSeekBar.setMax(50);
        // The radius round-trips through the 50-step bar, so a radius of 10 gives 10/50 = 0.2 and
        // sets the bar to 10.
        float radius = editTheme.getBlurRadius() / (float) blurSeekBar.getMax();
        blurSeekBar.setProgressInner((int) (radius * blurSeekBar.getMax()));

        rootView.findViewById(R.id.image_edit_change_picture).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_close).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_save).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_restore).setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        // Requests the first preview bitmap for editTheme.
        refresh();
    }

    @Override
    public void finish() {
        // Both preference entries are taken before closing, so a later launch starts from the
        // theme passed to launch and not from a leftover saved edit.
        PreferenceUtils.take(SOURCE_THEME, true);
        PreferenceUtils.take(KEY_THEME, true);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return landscape ? R.layout.activity_theme_edit_land : R.layout.activity_theme_edit;
    }

    @Override
    public void applyTheme(final Theme theme) {
        ThemeManager.getInstance().applyToView(rootView, theme, this);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseMusicFragment fragment = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.applyTheme(editTheme);
                }
                fragment = (BaseMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                if (fragment != null) {
                    fragment.applyTheme(editTheme);
                }
            }
        });
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Reads the source theme stored by launch or by onSaveInstanceState. When it is missing or
        // equals the current theme, the current theme object itself is used.
        sourceTheme = (PictureColorTheme) PreferenceUtils.take(SOURCE_THEME, true);
        PictureColorTheme colorTheme = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
        if (sourceTheme == null || sourceTheme.equals(colorTheme)) {
            sourceTheme = colorTheme;
        }
        // A working copy saved during recreation is reused. Otherwise a copy of the source is made
        // and given the source's bitmap explicitly, so the preview has an image before the first
        // reload returns.
        editTheme = (PictureColorTheme) PreferenceUtils.take(KEY_THEME, true);
        if (editTheme == null) {
            editTheme = sourceTheme.copy(2, false);
            editTheme.setBitmap(sourceTheme.getBitmap());
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void refresh() {
        // The request time becomes the tag that onPreviewLoaded uses to drop results that arrive
        // out of order.
        super.refreshAt(System.currentTimeMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image goes on to the crop screen with the screen's aspect ratio and output
        // size, writing to ImageLoader's crop file. A successful crop's path then becomes the new
        // picture, and any other request code goes to the base class.
        if (requestCode == RESULT_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                runOnUiThread(() -> {
                    int mWidth = ScreenUtil.getScreenWidth(this);
                    int mHeight = ScreenUtil.getScreenHeight(this);
                    CropOptions options = new CropOptions();
                    // The minimum crop size is set to the screen height.
                    options.setMinSize(mHeight);
                    CropUtils.of(data.getData(), Uri.fromFile(ImageLoader.getCropFile()))
                            .setAspectRatio(mWidth, mHeight)
                            .setOutputSize(mWidth, mHeight)
                            .setOptions(options)
                            .start(this, RESULT_CROP_IMAGE);
                });
            }
        } else if (requestCode == RESULT_CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri resultUri = CropUtils.getCroppedUri(data);
                String path = resultUri != null ? resultUri.getPath() : null;
                if (path != null) {
                    setPicturePath(path);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.image_edit_change_picture == view.getId()) {
            IntentUtils.pickImage(this, RESULT_PICK_IMAGE);
        } else if (R.id.crop_image_close == view.getId()) {
            finish();
        } else if (R.id.crop_image_save == view.getId()) {
            saveTheme();
        } else if (R.id.crop_image_restore == view.getId()) {
            // Restore resets to no blur and the overlay 0x33000000 (alpha 51). The bars are moved
            // to match these values, and refresh is called here because onProgressChanged only
            // reacts to changes from the user.
            editTheme.setBlurRadius(0);
            editTheme.setOverlayColor(0x33000000);

            float alpha = Color.alpha(editTheme.getOverlayColor()) / (float) alphaSeekBar.getMax();
            alphaSeekBar.setProgress((int) (alpha * alphaSeekBar.getMax()));
            float radius = editTheme.getBlurRadius() / (float) blurSeekBar.getMax();
            blurSeekBar.setProgress((int) (radius * blurSeekBar.getMax()));
            refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both themes are stored so that initData can take them back when the activity is
        // recreated.
        if (!isDestroyed()) {
            PreferenceUtils.put(SOURCE_THEME, sourceTheme);
            PreferenceUtils.put(KEY_THEME, editTheme);
        }
    }

    /**
     * The thumbnail resource is cleared to 0 when a custom picture is set, and refresh then loads
     * and blurs the new file.
     */
    private void setPicturePath(String picturePath) {
        editTheme.setPicturePath(picturePath);
        editTheme.setThumbRes(0);
        refresh();
    }

    /**
     * The theme travels through PreferenceUtils under SOURCE_THEME rather than as an intent extra;
     * initData takes it out again.
     */
    public static void launch(Context context, PictureColorTheme colorTheme) {
        Intent intent = new Intent(context, ActivityThemeEdit.class);
        PreferenceUtils.put(SOURCE_THEME, colorTheme);
        context.startActivity(intent);
    }

    @Override
    protected void onPreviewLoaded(Object tag, Object object) {
        // For example, if refreshes tagged 100 and 200 are pending and 200 returns first,
        // lastUpdateTime becomes 200 and the later result tagged 100 is dropped. A null bitmap
        // keeps the previous one, but the theme is still reapplied.
        long time = ((Long) tag);
        // Ignore results of requests older than the last applied one
        if (lastUpdateTime > time) {
            return;
        }
        lastUpdateTime = time;
        Bitmap bitmap = (Bitmap) object;
        if (bitmap != null) {
            editTheme.setBitmap(bitmap);
        }
        applyTheme(editTheme);
    }

    @Override
    protected void onConfigChanged(boolean landscape) {
        super.onConfigChanged(landscape);
        // Posted so the reload runs after the base class has handled the new orientation, which
        // also picks the landscape layout in getLayoutId. The empty Bundle means no saved state is
        // passed in.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                reloadData(new Bundle());
            }
        });
    }

    /**
     * The two keys name the PreferenceUtils entries for the source and working themes, and the two
     * request codes tell the image-pick result from the crop result.
     */
    private static final String SOURCE_THEME = "SourceTheme";
    private final static String KEY_THEME = "EditTheme";
    private static final int RESULT_PICK_IMAGE = 1;
    private static final int RESULT_CROP_IMAGE = 2;
}
