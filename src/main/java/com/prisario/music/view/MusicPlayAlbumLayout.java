/*
 * Forces its children into a square: landscape uses the smaller of the two sizes offered by the
 * parent, and portrait uses a fixed fraction of the screen width. The same exact spec is passed as
 * both width and height, so the album art area becomes square in either orientation. Example:
 * landscape 1920 by 1000 gives a 1000 by 1000 square.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import util.ScreenUtil;

public class MusicPlayAlbumLayout extends RelativeLayout {

	public MusicPlayAlbumLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MusicPlayAlbumLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicPlayAlbumLayout(Context context) {
		super(context);
	}

	// 强制设置专辑图显示大小
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childMeasureSpec;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            childMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}else{
			childMeasureSpec = MeasureSpec.makeMeasureSpec(
            		(int)(0.8888889f * ScreenUtil.getScreenWidth(getContext())), MeasureSpec.EXACTLY);
		}
        // Passing one spec for both dimensions is what makes the result square regardless of the
        // incoming height.
        super.onMeasure(childMeasureSpec, childMeasureSpec);
    }
}
