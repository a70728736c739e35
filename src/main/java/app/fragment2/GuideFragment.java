/*
 * Shows a guide screen on which two sample list items slide vertically in an endless loop until
 * its button is tapped, which calls goBack. initViews binds the two item views, fills two sample
 * song-count labels and wires the button. onStart clears any running animation and starts fresh
 * loops through startAnimations, and onStop clears them again. initViews must run before onStart,
 * because both lifecycle methods use item1 and item2 without a null check.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import dialog.BaseMusicFragment;

// 引导页Fragment
public class GuideFragment extends BaseMusicFragment implements View.OnClickListener {
    /**
     * Bound in initViews and used by onStart and onStop without a null check, so the view must
     * exist before the fragment starts.
     */
    private View item1;
    private View item2;

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide_vertical;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Returning true consumes every touch on the root view, so touches are not passed on to
        // views behind it.
        rootView.setOnTouchListener((v, event) -> true);
        item1 = rootView.findViewById(R.id.gide_item_1);
        item2 = rootView.findViewById(R.id.gide_item_2);
        ((TextView) rootView.findViewById(R.id.music_item_artist_2)).setText(String.format("%s %s", "2", ((BaseActivity) activity).getString(R.string.songs)));
        ((TextView) rootView.findViewById(R.id.music_item_artist)).setText(String.format("%s %s", "8", ((BaseActivity) activity).getString(R.string.songs)));
        rootView.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    /**
     * Builds two mirrored loops. item2 moves from its place up by its own height (toY -1 relative
     * to itself) and item1 moves down by its own height (toY 1). Both run for 1500 ms with
     * accelerate-decelerate easing and a 2000 ms start offset, and both repeat indefinitely.
     */
    protected void startAnimations() {
        Animation item2Animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -1F);
        item2Animation.setInterpolator(new AccelerateDecelerateInterpolator());
        item2Animation.setRepeatCount(Animation.INFINITE);
        item2Animation.setDuration(1500);
        item2Animation.setStartOffset(2000);
        Animation item1Animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F);
        item1Animation.setInterpolator(new AccelerateDecelerateInterpolator());
        item1Animation.setDuration(1500);
        item1Animation.setRepeatCount(Animation.INFINITE);
        item1Animation.setStartOffset(2000);
        // Both items get the same duration, offset and repeat settings, so starting them back to
        // back keeps the two movements in step.
        item1.startAnimation(item1Animation);
        item2.startAnimation(item2Animation);
    }

    @Override
    public void onClick(View v) {
        goBack();
    }

    /**
     * Clearing before starting again stops a second loop from stacking on an animation still
     * attached from an earlier start.
     */
    @Override
    public void onStart() {
        super.onStart();
        item1.clearAnimation();
        item2.clearAnimation();
        startAnimations();
    }

    /**
     * Clears both animations before super.onStop, so an infinite loop does not run while the
     * fragment is stopped.
     */
    @Override
    public void onStop() {
        item1.clearAnimation();
        item2.clearAnimation();
        super.onStop();
    }
}
