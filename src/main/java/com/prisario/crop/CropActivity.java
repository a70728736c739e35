/*
 * Runs a picture crop in two background jobs. onInitView decodes and cuts the source named in the
 * intent extras off the main thread. Back on the main thread it either shows a failure toast and
 * finishes, or keeps the bitmap in crop and displays it. Done works only once crop is set: it
 * compresses crop as JPEG into the output uri in the background, then on the main thread sets
 * RESULT_OK with that uri or shows the failure toast, and finishes in both cases. Cancel finishes
 * with no result set.
 */
package com.prisario.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eliferun.music.R;
import com.prisario.base.activity.BActivity;

import java.io.InputStream;
import java.io.OutputStream;

import executor.BackgroundExecutor;
import util.AppConfig;
import util.ToastUtil;

/**
 * The crop screen: shows the largest centred part of the picture in the asked aspect, scaled to
 * the asked size; Done writes it to the output uri and returns it, Cancel returns nothing.
 */
public class CropActivity extends BActivity implements View.OnClickListener {
    private ImageView imageView;
    /**
     * Null until the background decode succeeds; onClick ignores Done while it is null.
     */
    private Bitmap crop;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey(CropRequest.STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(extras.getInt(CropRequest.STATUS_BAR_COLOR));
        }
        imageView = view.findViewById(R.id.crop_image_view);
        view.findViewById(R.id.crop_cancel).setOnClickListener(this);
        view.findViewById(R.id.crop_done).setOnClickListener(this);
        BackgroundExecutor.execute(() -> {
            Bitmap bitmap = crop(extras);
            runOnUiThread(() -> {
                if (bitmap == null) {
                    ToastUtil.show(this, R.string.failed);
                    finish();
                } else {
                    crop = bitmap;
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_done && crop != null) {
            Uri output = getIntent().getParcelableExtra(CropRequest.OUTPUT);
            BackgroundExecutor.execute(() -> {
                boolean saved = false;
                try (OutputStream out = getContentResolver().openOutputStream(output)) {
                    saved = crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    AppConfig.logError("CropActivity", e);
                }
                // A copy of saved, because the lambda below can only capture a variable that is
                // never reassigned.
                boolean done = saved;
                runOnUiThread(() -> {
                    if (done) {
                        // Without this call the caller gets the activity's default canceled
                        // result, as it does after a failed save.
                        setResult(RESULT_OK, new Intent().putExtra(CropRequest.OUTPUT, output));
                    } else {
                        ToastUtil.show(this, R.string.failed);
                    }
                    finish();
                });
            });
        } else if (v.getId() == R.id.crop_cancel) {
            finish();
        }
    }

    /**
     * Reads the source (sampled down by the size options), cuts the centred part in the aspect
     * and scales it to the result size. Null when the source can't be read.
     */
    private Bitmap crop(Bundle extras) {
        Uri source = extras.getParcelable(CropRequest.SOURCE);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. The stream is opened again for the real
            // decode because this one has been read through.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int maxSize = extras.getInt(CropRequest.MAX_BITMAP_SIZE, 2048);
            int minSize = extras.getInt(CropRequest.MIN_SIZE, 0);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int shortSide = Math.min(options.outWidth, options.outHeight);
            int sample = 1;
            // Halves the picture while the long side is above maxSize and halving still keeps the
            // short side at least minSize. Example: 4000x3000 with maxSize 2048 and minSize 0
            // gives sample 2 (2000x1500); with minSize 1600 it stays 1, since 3000/2 is below
            // 1600.
            while (longSide / sample > maxSize && shortSide / (sample * 2) >= minSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float aspectX = extras.getFloat(CropRequest.ASPECT_X, 0);
            float aspectY = extras.getFloat(CropRequest.ASPECT_Y, 0);
            if (aspectX > 0 && aspectY > 0) {
                // Trims the side that is too long for the aspect. Example: 2000x1500 at 1:1 is too
                // wide, so width becomes 1500; at 16:9 it is not, so height becomes
                // round(2000*9/16) = 1125.
                if (width * aspectY > height * aspectX) {
                    width = Math.round(height * aspectX / aspectY);
                } else {
                    height = Math.round(width * aspectY / aspectX);
                }
            }
            float scale = 1f;
            int maxWidth = extras.getInt(CropRequest.MAX_WIDTH, 0);
            int maxHeight = extras.getInt(CropRequest.MAX_HEIGHT, 0);
            if (maxWidth > 0 && maxHeight > 0) {
                // Only shrinks: a 1500x1500 crop with a 500x500 maximum gets scale 1/3, while a
                // smaller crop keeps 1.
                scale = Math.min(1f, Math.min(maxWidth / (float) width, maxHeight / (float) height));
            }
            int outputHeight = extras.getInt(CropRequest.OUTPUT_HEIGHT, 0);
            if (outputHeight > 0) {
                // Replaces the max-size scale, so this one can also enlarge; a height of 1125 with
                // an output height of 300 gives about 0.267.
                scale = outputHeight / (float) height;
            }
            // The offsets centre the cut: a 2000-wide bitmap cut to 1500 starts at x 250.
            Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
            // Math.max keeps each side at least 1, since a scaled bitmap with a zero side is
            // refused.
            return Bitmap.createScaledBitmap(cut, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        } catch (Exception e) {
            AppConfig.logError("CropActivity", e);
            return null;
        }
    }
}
