/*
 * Feeds a looping pager with one page per track, each showing album art, a title, and either the
 * artist or a slide-to-switch hint. Pages are reused and rebound only when the track id at their
 * position changes. The hint is recomputed from two flags and the track count, then pushed to
 * existing pages without a full rebind. scrollToMusic lines the pager up with a given track, and
 * tapping a page opens the playback screen.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.eliferun.music.R;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import java.util.List;

import app.audio.IntentUtils;
import app.core.MusicPreferences;
import image.ImageLoader;
import app.image.ImageOptions;
import theme.ThemeManager;
import util.ListUtils;

public class MusicControlPagerAdapter extends LoopPagerAdapter {
    private List musicList;
    /**
     * Starts from the stored sliding preference and can later be changed through setShowSlideHint.
     */
    private boolean showSlideHint;
    /**
     * Starts false, so no hint shows until setSlidingEnabled(true) is called.
     */
    private boolean slidingEnabled;
    private LayoutInflater layoutInflater;

    public MusicControlPagerAdapter(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
        showSlideHint = MusicPreferences.getInstance().isSlidingSwitch();
    }

    private boolean shouldShowSlideHint() {
        // All three conditions must hold. With a single track loaded the artist is always shown,
        // whatever the flags.
        return slidingEnabled && showSlideHint && getRealCount() > 1;
    }

    /**
     * Updates only the artist line of existing pages, so toggling the hint reloads no artwork or
     * titles.
     */
    private void refreshSlideHints() {
        for (PageHolder pageHolder : getHolders()) {
            ((ControlPageHolder) pageHolder).updateArtistText(shouldShowSlideHint());
        }
    }

    public void scrollToMusic(LoopViewPager viewPager, Music music) {
        int index = IntentUtils.indexOfMusic(musicList, music);
        // Jumps without animation, and only when the pager is not already on that index, so no
        // redundant page change is made.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
    }

    public void setMusicList(List musicList) {
        this.musicList = musicList;
        notifyDataChanged();
    }

    public void setShowSlideHint(boolean show) {
        showSlideHint = show;
        refreshSlideHints();
    }

    public void setSlidingEnabled(boolean b) {
        slidingEnabled = b;
        refreshSlideHints();
    }

    @Override
    public int getRealCount() {
        return ListUtils.size(musicList);
    }

    @Override
    public boolean needsUpdate(PageHolder pageHolder) {
        ControlPageHolder holder = (ControlPageHolder) pageHolder;
        Music music = (Music) musicList.get(pageHolder.getPosition());
        // A page is rebound only when it has no track yet or the track at its position has a
        // different id. The same id at the same position keeps the existing views.
        return holder.music == null || music.getId() != holder.music.getId();
    }

    @Override
    public void bindHolder(PageHolder pageHolder) {
        Music music = (Music) musicList.get(pageHolder.getPosition());
        ((ControlPageHolder) pageHolder).bind(music, shouldShowSlideHint());
    }

    @Override
    public PageHolder createHolder(int position) {
        return new ControlPageHolder(this.layoutInflater.inflate(R.layout.item_main_control_pager, null));
    }

    public Music getMusic(int position) {
        return (Music) musicList.get(position);
    }

    public boolean isShowSlideHint() {
        return showSlideHint;
    }

    /**
     * Rebinds every existing page unconditionally, skipping the id check in needsUpdate, so
     * artwork is reloaded too.
     */
    public void refreshAll() {
        for (PageHolder pageHolder : getHolders()) {
            ControlPageHolder holder = (ControlPageHolder) pageHolder;
            holder.bind((Music) musicList.get(holder.getPosition()), shouldShowSlideHint());
        }
    }

    private class ControlPageHolder extends PageHolder implements View.OnClickListener {
        Music music;
        MarqueeTextView titleView;
        MarqueeTextView artistView;
        ImageView albumView;

        ControlPageHolder(View itemView) {
            super(itemView);
            titleView = (MarqueeTextView) itemView.findViewById(R.id.item_main_control_title);
            artistView = (MarqueeTextView) itemView.findViewById(R.id.item_main_control_artist);
            albumView = (ImageView) itemView.findViewById(R.id.item_main_control_album);
            // Horizontal scrolling is turned off on both marquee lines.
            titleView.setHorizontalScrollable(false);
            artistView.setHorizontalScrollable(false);
            itemView.setOnClickListener(this);
        }

        void bind(Music music, boolean showHint) {
            this.music = music;
            ImageLoader.loadMusicWithOptions(albumView, music,
                    ImageOptions.createOptions(-1, false));
            titleView.setText(music.getTitle());
            updateArtistText(showHint);
            ThemeManager.getInstance().applyTheme(this.itemView);
        }

        void updateArtistText(boolean showHint) {
            if (showHint) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                // With no track bound, the line falls back to the literal "unknown".
                artistView.setText(this.music != null ? this.music.getArtist() : "unknown");
            }
        }

        @Override
        public void onClick(View v) {
            AndroidUtil.start(v.getContext(), MusicPlayActivity.class);
        }
    }
}
