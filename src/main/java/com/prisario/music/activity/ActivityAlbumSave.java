/*
 * Shows one artwork image full screen and lets the user save it to the gallery. start passes the
 * image URL with a shared-element transition, and initViews gives the image view the same
 * transition name. loadImage postpones the enter transition until Glide reports success or failure
 * through onImageLoaded. saveState carries the flow across these calls: loadImage sets it to
 * loading, onImageLoaded to loaded or failed, and onClick moves it to saving on a background
 * thread and back to loaded when done.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import app.audio.IntentUtils;

import com.bumptech.glide.Glide;
import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import executor.BackgroundExecutor;

import image.ImageLoader;

import java.io.File;
import java.util.Arrays;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import skin.Theme;
import theme.ThemeManager;

import toast.ToastBuilder;
import toast.ToastManager;
import toast.ToastPosition;
import toast.ToastStyle;

import util.AppConfig;
import util.AppContext;
import util.DensityUtils;
import util.ThrowableUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {
    private ImageView imageView;
    private View saveButton;
    private View cancelButton;
    private ProgressBar progressBar;
    /**
     * 0 while the image loads, 1 when loading failed, 2 when the image is shown and can be saved,
     * 3 while a save runs; onClick reads it to ignore or reject presses.
     */
    private int saveState;
    private String imageUrl;
    /**
     * Chooses the GIF decode path in loadImage and is passed on to the gallery save.
     */
    private boolean isGif;

    public static void start(Activity activity, View targetView, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        String imgPath = ImageLoader.getImageUrl(music);
        intent.putExtra("KEY_IMAGE_URL", imgPath);
        // The transition name must equal the one set on imageView in initViews, or the shared
        // image will not animate between the screens.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, targetView, "ActivityAlbumSave");
        activity.startActivity(intent, optionsCompat.toBundle());
    }

    @Override
    protected boolean canSwipeBack() {
        return false;
    }

    @Override
    public boolean applySkinView(Theme theme, Object object, View view) {
        // The keys are tags handed in by the skin system; any other tag falls through to the base
        // styling.
        if ("saveButton".equals(object) || "cancelButton".equals(object)) {
            int cornerRadius = DensityUtils.dp2px(this, 50.0f);
            int strokeWidth = DensityUtils.dp2px(this, 1.5f);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(strokeWidth, Color.WHITE);
            drawable.setCornerRadius(cornerRadius);
            drawable.setColor(0x26000000);
            // RoundRectShape takes eight radii, an x and a y value per corner, so all are filled
            // with the same radius; the ripple mask then has the same pill shape as the visible
            // outline and keeps the ripple inside it.
            float[] radius = new float[8];
            Arrays.fill(radius, cornerRadius);
            RoundRectShape shape = new RoundRectShape(radius, null, null);
            ShapeDrawable maskDrawable = new ShapeDrawable(shape);
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x1affffff), drawable, maskDrawable));
            return true;
        }
        return super.applySkinView(theme, object, view);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        // Only the URL ending is checked, so "cover.gif" counts as a GIF, while a GIF served under
        // another ending is loaded as a still image.
        isGif = (imageUrl != null && imageUrl.endsWith("gif"));
        if (AppConfig.DEBUG) {
            Log.e("ActivityAlbumSave", "bindView :" + imageUrl);
        }
        progressBar = findViewById(R.id.album_save_progress);
        imageView = findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(imageView, "ActivityAlbumSave");
        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        // Tapping anywhere outside the buttons closes the screen the same way as the back key.
        rootView.setOnClickListener($ -> onBackPressed());
        loadImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    @Override
    public void onBackPressed() {
        // The progress bar and buttons are hidden before finishing, so only the image remains
        // while album_save_out replaces the default exit animation.
        ViewUtil.setGone(progressBar, true);
        ViewUtil.setGone(saveButton, true);
        ViewUtil.setGone(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.album_save_cancel) {
            onBackPressed();
        } else {
            // While loading (0) or saving (3) presses are ignored; after a failed load (1) only a
            // message is shown; only the loaded state (2) starts a save.
            switch (saveState) {
                case 0:
                case 3:
                    break;
                case 1:
                    ToastUtil.show(this, R.string.album_load_failed);
                    break;
                default:
                    // Set before the task is queued, so further presses during the save fall into
                    // the ignore case.
                    saveState = 3;
                    BackgroundExecutor.getExecutor().execute(() -> {
                        // The activity may be gone by the time the task runs; returning then
                        // avoids using its context for Glide and the toast.
                        if (isDestroyed()) {
                            return;
                        }
                        File imageFile = null;
                        try {
                            // submit().get() blocks until Glide has the file, which is why this
                            // runs on the background executor; any failure leaves imageFile null.
                            imageFile = Glide.with(this).downloadOnly().load(imageUrl).submit().get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Application application = AppContext.getInstance().getApplication();
                        String imgPath = null;
                        if (imageFile != null) {
                            imgPath = IntentUtils.saveImageToGallery(application, imageFile, isGif);
                        }
                        // A null path, from a failed download or a failed gallery write, shows the
                        // load-failed text instead of the saved location.
                        String message = imgPath != null ? (getString(R.string.saved_to) + " " + imgPath) : getString(R.string.album_load_failed);
                        ToastManager.show(new ToastBuilder(this).setText(message)
                                .setStyle(new ToastStyle().setBackgroundColor(0xff262626).setCornerRadius(DensityUtils.dp2px(this, 24.0f)).setPadding(DensityUtils.dp2px(this, 6.0f)))
                                .setPosition(new ToastPosition().setGravity(81).setOffsetY(DensityUtils.dp2px(this, 92.0f))));
                        // Back to the loaded state, so the same image can be saved again.
                        saveState = 2;
                    });
                    break;
            }
        }
    }

    @Override
    protected void applyThemeColors() {
        super.applyThemeColors();
        applySkin(ThemeManager.getInstance().getCurrentTheme());
    }

    private void loadImage() {
        // Holds the shared-element enter transition until the image is ready; onImageLoaded
        // releases it on both success and failure, so the transition runs whether or not the image
        // loads.
        supportPostponeEnterTransition();
        // The save button stays disabled until onImageLoaded, so no press can arrive mid-load;
        // saveState 0 backs this up.
        saveButton.setEnabled(false);
        saveState = 0;
        ViewUtil.setGone(progressBar, false);
        // GIFs are decoded as GifDrawable so they animate; the still-image path uses dontAnimate
        // so Glide adds no cross-fade.
        if (isGif) {
            Glide.with(this)
                    .asGif()
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<GifDrawable> target, boolean isFirstResource) {
                            onImageLoaded(false);
                            // Returning false leaves Glide to show the error drawable as usual;
                            // the listener only records the outcome.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            onImageLoaded(true);
                            return false;
                        }
                    }).into(imageView);
        } else {
            Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (AppConfig.DEBUG) {
                                Log.e("ActivityAlbumSave", "onLoadFailed :" + ThrowableUtil.getStackTraceString(e));
                            }
                            onImageLoaded(false);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            onImageLoaded(true);
                            return false;
                        }
                    }).into(imageView);
        }
    }

    /**
     * Called from either Glide listener: it resumes the transition, hides the spinner, records 2
     * or 1 in saveState and enables the save button, which from then on either saves or reports
     * the failure.
     */
    private void onImageLoaded(boolean success) {
        supportStartPostponedEnterTransition();
        ViewUtil.setGone(progressBar, true);
        saveState = success ? 2 : 1;
        saveButton.setEnabled(true);
    }

}
