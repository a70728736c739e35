/*
 * A layout that toggles a tool bar on a tap anywhere outside the tool bar and search views.
 * dispatchTouchEvent records where a press went down and, if the release lands within 10 pixels,
 * treats it as a tap and calls toggleTools; touches inside either child pass through normally. The
 * two child views are looked up by id lazily on first use in whichever entry point runs first. The
 * tool bar's selected flag records whether the tools are showing, and the search view is animated
 * alongside it only when visible.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.eliferun.music.R;

public class ExpendRelativeLayout extends RelativeLayout {
	
	private View searchView;
	View toolLayout;
	PointF downPoint = new PointF();
	
	/**
	 * Uses strict bounds in the parent's coordinates, which match the event's coordinates here;
	 * points exactly on an edge count as outside.
	 */
	private static boolean isPointInView(View view, float x, float y){
		return x > view.getLeft() && x < view.getRight() && y > view.getTop() && y < view.getBottom();
	}
	
	public final boolean toggleTools(){
		if (searchView == null){
			searchView = findViewById(R.id.music_play_lrc_search);
			toolLayout = findViewById(R.id.music_play_tool_layout);
		}
		// The selected flag is flipped before branching, so the first branch handles showing and
		// the second handles hiding.
		toolLayout.setSelected(!toolLayout.isSelected());
		if (toolLayout.isSelected()){
			if (searchView.getVisibility() == View.VISIBLE){
				searchView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out));
			}
			toolLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out));
			toolLayout.setVisibility(View.VISIBLE);
		}else{
			if (searchView.getVisibility() == View.VISIBLE){
				searchView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in));
			}
			// On hide the tool bar's visibility is not changed here; an ExpendAnimationListener is
			// attached to the animation instead.
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
			anim.setAnimationListener(new ExpendAnimationListener(this));
			toolLayout.startAnimation(anim);
		}
		return true;
	}
	
	public final boolean isToolsSelected(){
		if (searchView == null){
			searchView = findViewById(R.id.music_play_lrc_search);
			toolLayout = findViewById(R.id.music_play_tool_layout);
		}
		return toolLayout.isSelected();
	}

	public ExpendRelativeLayout(Context context) {
		super(context);
		setFocusable(true);
	}

	public ExpendRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
	}

	public ExpendRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	// 点击歌词，切换工具条显示状态
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		if (searchView == null){
			searchView = findViewById(R.id.music_play_lrc_search);
			toolLayout = findViewById(R.id.music_play_tool_layout);
		}
		if (isPointInView(searchView, ev.getX(), ev.getY()) || isPointInView(toolLayout, ev.getX(), ev.getY())){
			return super.dispatchTouchEvent(ev);
		}else {
			// The press point is stored but the event still falls through to super, so children
			// continue to see the gesture.
			if (ev.getAction() == MotionEvent.ACTION_DOWN){
				downPoint.set(ev.getX(), ev.getY());
			}else if (ev.getAction() == MotionEvent.ACTION_UP){
				// Example: down at (100,200) and up at (105,208) moves under 10 on both axes and
				// toggles; up at (100,215) is 15 off and is dispatched normally. A toggle consumes
				// the up event.
				if (Math.abs(ev.getX() - downPoint.x) < 10 && Math.abs(ev.getY() - downPoint.y) < 10){
					return toggleTools();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
