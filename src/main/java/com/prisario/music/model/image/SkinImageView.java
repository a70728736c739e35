/*
 * Shows an image view that, when drawing the current image throws, swaps in a fallback image
 * instead of letting the exception escape. The fallback is the drawable given to setErrorDrawable,
 * or one loaded from setErrorResId on the first failure and then cached.
 */
package com.prisario.music.model.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.appcompat.content.res.AppCompatResources;

public class SkinImageView extends AppCompatImageView {
    private Drawable errorDrawable;

    private int errorResId;

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            // An explicitly set drawable wins; the resource is loaded only if no drawable exists
            // and the id is nonzero.
            if (errorDrawable == null && errorResId != 0) {
                errorDrawable = AppCompatResources.getDrawable(getContext(), errorResId);
            }
            // If neither fallback was set, this passes null and clears the image.
            setImageDrawable(errorDrawable);
        }
    }

    public void setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    public void setErrorResId(int errorResId) {
        this.errorResId = errorResId;
    }
}
