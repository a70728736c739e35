/*
 * Shows a bottom-sheet preview of one artwork image loaded from a URL and lets the user save it
 * through the hosting ActivityArtworkSearch. createContentView starts the Glide load and a
 * 30-second dismiss timeout. The load listener stores the bitmap and passes the outcome to
 * onPreviewLoaded, which through MainThread cancels the timeout and then either enables saving or
 * shows a toast and closes. onDestroyView cancels the timeout and clears the image request. Both
 * the save path and the failure path cast the host activity to ActivityArtworkSearch.
 */
package app.dialog;

import androidx.core.graphics.drawable.DrawableCompat;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityArtworkSearch;

import dialog.BaseBottomDialog;

import error.LoadException;

import image.ImageUtil;

import java.util.Arrays;

import listener.LoadListener;

import loader.ImageTarget;

import source.LoadSource;

import target.LoadTarget;

import skin.Theme;

import util.AppConfig;
import util.DensityUtils;
import util.DrawableFactory;
import util.MainThread;
import util.ScreenUtil;
import util.ExceptionUtil;

public class ArtworkDownloadDialog extends BaseBottomDialog {
    private ImageView previewImage;
    private TextView saveButton;
    private ProgressBar progressBar;
    private String imageUrl;
    /**
     * Set only by a successful load; saveArtwork does nothing while it is null.
     */
    private Bitmap bitmap;
    /**
     * Elapsed-realtime moment the content view was built; onPreviewLoaded measures the minimum
     * failure display time from it.
     */
    private long startTime;
    /**
     * Kept as one instance so the Runnable posted as the 30-second timeout can later be removed
     * with removeCallbacks.
     */
    private final Runnable dismissRunnable = this::dismiss;

    /**
     * The URL travels in the arguments Bundle under "imageUrl", where createContentView reads it
     * back.
     */
    public static ArtworkDownloadDialog newInstance(String imageUrl) {
        ArtworkDownloadDialog dialog = new ArtworkDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", imageUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void saveArtwork() {
        if (bitmap != null) {
            // The dialog is dismissed before the bitmap is handed over. The button is enabled only
            // after a successful load, so bitmap already holds the image by then.
            dismiss();
            ((ActivityArtworkSearch) activity).saveArtwork(bitmap);
        }
    }

    private void loadPreviewImage(String imageUrl) {
        // When the activity is already destroyed, no request is made and the dialog closes at
        // once.
        if (!ImageUtil.isDestroyed(activity)) {
            ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity).asBitmap()
                    .load(imageUrl)
                    .override(ScreenUtil.getScreenWidth(activity), Integer.MIN_VALUE))
                    .listener(new LoadListener() {
                        @Override
                        public boolean onFailed(LoadException e, Object model, LoadTarget target, boolean isFirstResource) {
                            if (AppConfig.DEBUG) {
                                Log.e("DialogArtworkDownload", "loadPreviewImage Failed:" + ExceptionUtil.getMessage(e));
                            }
                            // A failure still goes through onPreviewLoaded, so the timeout is
                            // cancelled and the dialog closes after the minimum delay.
                            onPreviewLoaded(false);
                            return false;
                        }

                        public boolean onBitmapReady(Bitmap resource, Object model, LoadTarget target, LoadSource dataSource, boolean isFirstResource) {
                            bitmap = resource;
                            // A null resource counts as a failure, so the save button is never
                            // enabled without a bitmap.
                            onPreviewLoaded(resource != null);
                            return false;
                        }

                        @Override
                        public boolean onReady(Object resource, Object model, LoadTarget target, LoadSource dataSource, boolean isFirstResource) {
                            // The untyped callback forwards to onBitmapReady; the cast relies on
                            // the request being built with asBitmap.
                            return onBitmapReady((Bitmap) resource, model, target, dataSource, isFirstResource);
                        }
                    })
                    .into(new ImageTarget(previewImage));
        } else {
            dismiss();
        }
    }

    private void onPreviewLoaded(boolean success) {
        // a failed load stays visible for at least two seconds before the dialog closes
        long delay = success ? 0 : Math.max(0, 2000 - (SystemClock.elapsedRealtime() - startTime));
        MainThread.getInstance().postDelayed(() -> {
            // Whichever outcome arrives, the 30-second timeout is dropped so it cannot close a
            // dialog that is ready to save.
            saveButton.removeCallbacks(dismissRunnable);
            if (success) {
                progressBar.setVisibility(View.GONE);
                saveButton.setEnabled(true);
            } else {
                ((ActivityArtworkSearch) activity).showToast();
                dismiss();
            }
        }, delay);
    }

    @Override
    public boolean interpretTag(Theme config, Object tag, View tagView) {
        if ("previewImage".equals(tag)) {
            // Each handled tag returns true, and unknown tags fall back to the base class. The
            // preview gets an 8dp rounded fill, faint black on light backgrounds and faint white
            // on dark ones.
            tagView.setBackground(DrawableFactory.createRoundedDrawable(DensityUtils.dp2px(tagView.getContext(), 8f), config.isLightBackground() ? 0x0D000000 : 0x0DFFFFFF));
            return true;
        } else if ("progressBar".equals(tag)) {
            Drawable drawable = ((ProgressBar) tagView).getIndeterminateDrawable();
            if (drawable != null) {
                // Tinting the indeterminate drawable colours the spinner with the theme colour; a
                // bar without one is left untouched.
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(config.getThemeColor()));
            }
            return true;
        } else if ("saveButton".equals(tag)) {
            int radius = DensityUtils.dp2px(activity, 48f);
            tagView.setBackground(DrawableFactory.createRoundedPressedDrawable(config.getThemeColor(), 0x33FFFFFF, radius));
            return true;
        }
        return super.interpretTag(config, tag, tagView);
    }

    @Override
    protected float[] getCornerRadii() {
        float[] out = new float[8];
        // Of the eight radius values, only the first four get 16dp; the other four stay 0.
        Arrays.fill(out, 0, 4, DensityUtils.dp2px(activity, 16f));
        return out;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            imageUrl = getArguments().getString("imageUrl");
        }
        View contentView = inflater.inflate(R.layout.dialog_artwork_download, null);
        previewImage = contentView.findViewById(R.id.artwork_preview);
        saveButton = contentView.findViewById(R.id.artwork_save);
        progressBar = contentView.findViewById(R.id.artwork_progress);
        // The view starts in the loading state: the spinner is shown and saving stays disabled
        // until onPreviewLoaded reports success.
        progressBar.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener((View v) -> saveArtwork());
        startTime = SystemClock.elapsedRealtime();
        // If no load result arrives within 30 seconds (1000 * 30 ms), the dialog dismisses itself.
        // With a null URL no load starts, so this timeout is what closes it.
        saveButton.postDelayed(dismissRunnable, 1000 * 30);
        if (imageUrl != null) {
            loadPreviewImage(imageUrl);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        saveButton.removeCallbacks(dismissRunnable);
        if (!ImageUtil.isDestroyed(activity)) {
            // The pending preview request is cleared, but only while the activity is alive,
            // matching the check in loadPreviewImage.
            com.bumptech.glide.Glide.with(activity).clear(previewImage);
        }
        super.onDestroyView();
    }
}
