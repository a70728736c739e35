/*
 * Shows the playing song's cover, title, artist and favourite state, and keeps the cover square at
 * a size that depends on orientation and screen width. onMusicChanged stores the song and binds
 * every view. The cover long-press, the favourite toggle and the artist click all act on that
 * stored song. An artist click looks up the artist's song set on a background thread and opens it
 * back on the UI thread.
 */
package app.fragment2;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.AudioController;
import app.audio.IntentUtils;
import app.core.ElasticAnimator;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareHelper;

import dialog.BaseMusicFragment;

import image.ImageLoader;

import util.AppContext;
import util.ScreenUtil;
import util.ToastUtil;

import executor.BackgroundExecutor;
import data.MusicManager;

public class MusicInfoFragment extends BaseMusicFragment implements View.OnClickListener {

    private Music music;
    private TextView titleView;
    private TextView artistView;
    private ImageView favouriteView;
    private SquareImageView coverView;
    /**
     * In landscape the cover takes the smaller of the two offered sizes. In portrait that smaller
     * size is scaled by a ratio chosen from the screen width in dp, and wider screens get smaller
     * ratios.
     */
    private SquareHelper.MeasureCallback squareCallback = new SquareHelper.MeasureCallback() {
        @Override
        public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
            Application application = AppContext.getInstance().getApplication();
            if (ScreenUtil.isLandscape(application)) {
                int size = View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec)), View.MeasureSpec.EXACTLY);
                return new int[]{size, size};
            } else {
                int width = ScreenUtil.getScreenWidthDp(application);
                float ratio;
                // Example: a 400 dp wide screen picks 0.76, so offered sizes of 1080 by 1500 px
                // give a minimum of 1080; times 0.76 that is 820.8, truncated to an exact 820.
                if (width > 600) {
                    ratio = 0.66f;
                } else if (width > 480) {
                    ratio = 0.72f;
                } else if (width >= 380) {
                    ratio = 0.76f;
                } else if (width >= 360) {
                    ratio = 0.80f;
                } else {
                    ratio = 0.90f;
                }
                // The smaller offered size is scaled, then re-wrapped as EXACTLY.
                int size = View.MeasureSpec.makeMeasureSpec((int) (Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec)) * ratio), View.MeasureSpec.EXACTLY);
                return new int[]{size, size};
            }
        }
    };

    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favouriteView.setSelected(music.isFavorite());
        ImageLoader.load(coverView, music, R.drawable.vector_default_music);
    }

    @Override
    public void onPlayListChanged() {
        // Only the favourite icon is refreshed, and only once the views exist.
        if (favouriteView != null) {
            favouriteView.setSelected(music.isFavorite());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_play_fragment_info;
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        coverView = rootView.findViewById(R.id.music_play_album);
        coverView.setSquare(squareCallback);
        coverView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press is consumed, and the save screen opened, only when the cover has
                // a loaded image; otherwise returning false lets the default handling run.
                if (ImageLoader.hasImage(coverView)) {
                    ActivityAlbumSave.start(activity, coverView, music);
                    return true;
                }
                return false;
            }
        });

        titleView = rootView.findViewById(R.id.music_play_name);
        artistView = rootView.findViewById(R.id.music_play_artist);
        artistView.setOnClickListener(this);
        favouriteView = rootView.findViewById(R.id.music_play_favourite);
        favouriteView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_play_favourite) {
            // An empty queue shows a toast and leaves the favourite state unchanged.
            if (AudioController.getInstance().getQueueSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            // The bounce animation plays only when toggleFavorite reports true.
            if (AudioController.getInstance().toggleFavorite(this.music)) {
                ElasticAnimator.getInstance().animate(v);
            }
        } else if (v.getId() == R.id.music_play_artist) {
            // Copied to a local so the background lookup and the started screen use the song that
            // was clicked, even if onMusicChanged replaces the field in the meantime.
            final Music music = this.music;
            if (IntentUtils.isAvailable(music)) {
                BackgroundExecutor.execute(() -> {
                    // The set lookup runs off the UI thread; the screen is then started through
                    // runOnUiThread.
                    final MusicSet musicSet = MusicManager.getInstance().getMusicSet(-4, music.getArtist());
                    ((BaseActivity) activity).runOnUiThread(() -> ActivityAlbumMusic.startWithOptions(activity, musicSet, false, false));
                });
            }
        }
    }
}
