/*
 * Shows a looping pager of title-and-artist cards and keeps it in step with the audio player. The
 * source list is either the audio mode's music list or the current playlist, chosen by
 * driveModeEnabled. reloadMusic fills musicList from that source, notifies the adapter and scrolls
 * to currentMusic. setCurrentMusic stores the playing track, scrolls to it and rebinds the visible
 * holders. A page the user swipes to is translated back into a playlist index and sent to
 * AudioController. refreshDriveMode reloads only when the audio mode's enabled flag differs from
 * the one last seen.
 */
package app.library.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.audio.AudioController;
import app.audio.IntentUtils;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.LoopViewPager;

import java.util.ArrayList;
import java.util.Iterator;

public class DriveModePager implements LoopViewPager.OnPageChangeListener {
    private Music currentMusic;
    private final DriveModeAdapter adapter;
    private boolean driveModeEnabled;
    private final LoopViewPager viewPager;
    /**
     * Backing data for the adapter, indexed by pager position. After reloadMusic it is never empty
     * and may hold each track twice.
     */
    private final ArrayList musicList = new ArrayList();

    private class DriveModeAdapter extends com.prisario.music.view.viewpager.RecyclePagerAdapter {
        private final LayoutInflater inflater;

    DriveModeAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override
        public int getCount() {
            return DriveModePager.this.musicList.size();
        }

        @Override
        public boolean isViewHolderChanged(com.prisario.music.view.viewpager.RecyclePagerAdapter.ViewHolder viewHolder) {
            // Reports true when the track now at the holder's position differs from the one it
            // last bound, so the adapter rebinds it.
            DriveModeViewHolder driveModeViewHolder = (DriveModeViewHolder) viewHolder;
            return !((Music) DriveModePager.this.musicList.get(viewHolder.getPosition())).equals(driveModeViewHolder.music);
        }

        @Override
        public void onBindViewHolder(com.prisario.music.view.viewpager.RecyclePagerAdapter.ViewHolder viewHolder) {
            Music music = (Music) DriveModePager.this.musicList.get(viewHolder.getPosition());
            ((DriveModeViewHolder) viewHolder).bind(music);
        }

        @Override
        public com.prisario.music.view.viewpager.RecyclePagerAdapter.ViewHolder onCreateViewHolder(int viewType) {
            return new DriveModeViewHolder(this.inflater.inflate(R.layout.activity_drive_mode_item, null));
        }
    }

    private class DriveModeViewHolder extends com.prisario.music.view.viewpager.RecyclePagerAdapter.ViewHolder {
        private final TextView artistView;
        private Music music;
        private final TextView titleView;

    public DriveModeViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.drive_mode_title);
            this.artistView = (TextView) view.findViewById(R.id.drive_mode_artist);
        }

        public void bind(Music music) {
            this.music = music;
            this.titleView.setText(music.getTitle());
            this.artistView.setText(music.getArtist());
        }
    }

    public DriveModePager(LoopViewPager viewPager) {
        this.viewPager = viewPager;
        this.adapter = new DriveModeAdapter(LayoutInflater.from(viewPager.getContext()));
        viewPager.setAdapter(this.adapter);
        viewPager.addOnPageChangeListener(this);
        // Only the flag is captured here. musicList stays empty, and getCount is 0, until
        // reloadMusic is called.
        this.driveModeEnabled = AudioController.getInstance().getAudioMode().isEnabled();
    }

    /**
     * Returns the first match. With a duplicated list [A, B, A, B], B resolves to 1. When nothing
     * matches it returns 0, so the pager falls back to the first page.
     */
    private int indexOfMusic(Music music) {
        for (int i = 0; i < this.musicList.size(); i++) {
            if (IntentUtils.isSameMusic((Music) this.musicList.get(i), music)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Trusts the controller's index only when it points at currentMusic; otherwise it searches by
     * identity. An index outside the list is also resolved by searching.
     */
    private void scrollToCurrent() {
        int currentIndex = AudioController.getInstance().getCurrentIndex();
        // The controller's index refers to the playlist. In drive mode or with a doubled list it
        // can point at another track, and the equals check catches that.
        if (currentIndex < 0 || currentIndex >= this.musicList.size() || !((Music) this.musicList.get(currentIndex)).equals(this.currentMusic)) {
            currentIndex = indexOfMusic(this.currentMusic);
        }
        // Passing false jumps straight to the page without a scroll animation.
        this.viewPager.setCurrentItem(currentIndex, false);
    }

    @Override // com.prisario.music.view.viewpager.LoopViewPager.OnPageChangeListener
    public void onPageSelected(int position, boolean fromUser) {
        // Only swipes made by the user are reported. The programmatic setCurrentItem in
        // scrollToCurrent therefore never echoes back into the controller.
        if (fromUser) {
            // Pager positions do not match playlist indexes when musicList is the drive-mode list
            // or a doubled list, so the track is looked up in the playlist instead.
            int currentIndexFromList = IntentUtils.indexOf(AudioController.getInstance().getPlayList(true), (Music) this.musicList.get(position));
            AudioController.getInstance().setMusic(null, currentIndexFromList);
        }
    }

    public void refreshDriveMode() {
        boolean enabled = AudioController.getInstance().getAudioMode().isEnabled();
        if (this.driveModeEnabled != enabled) {
            this.driveModeEnabled = enabled;
            reloadMusic();
        }
    }

    public void setCurrentMusic(Music music) {
        if (music == null) {
            return;
        }
        this.currentMusic = music;
        scrollToCurrent();
        // Each holder is rebound with the track it already shows, which refreshes its views
        // without changing which track it holds.
        Iterator it = this.adapter.getViewHolders().iterator();
        while (it.hasNext()) {
            DriveModeViewHolder driveModeViewHolder = (DriveModeViewHolder) ((com.prisario.music.view.viewpager.RecyclePagerAdapter.ViewHolder) it.next());
            driveModeViewHolder.bind(driveModeViewHolder.music);
        }
    }

    @Override // com.prisario.music.view.viewpager.LoopViewPager.OnPageChangeListener
    public void onPageScrollStateChanged(int state) {
    }

    @Override // com.prisario.music.view.viewpager.LoopViewPager.OnPageChangeListener
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void reloadMusic() {
        this.musicList.clear();
        if (this.driveModeEnabled) {
            this.musicList.addAll(AudioController.getInstance().getAudioMode().getMusicList());
        } else {
            this.musicList.addAll(AudioController.getInstance().getPlayList(true));
        }
        // An empty source gets a single placeholder track. Exactly two tracks are appended again
        // in order, so [A, B] becomes [A, B, A, B]. One track or three or more are left as they
        // are.
        if (this.musicList.isEmpty()) {
            this.musicList.add(Music.createEmpty());
        } else if (this.musicList.size() == 2) {
            for (int i = 0; i < 2; i++) {
                this.musicList.add(this.musicList.get(i));
            }
        }
        com.prisario.music.view.viewpager.BasePagerAdapter pagerAdapter = this.adapter;
        if (pagerAdapter != null) {
            // The adapter is notified before scrolling, so setCurrentItem sees the new page count.
            pagerAdapter.notifyDataSetChanged();
            scrollToCurrent();
        }
    }
}
