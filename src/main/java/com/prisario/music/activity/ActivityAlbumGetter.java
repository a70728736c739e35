/*
 * Lets the user pick cover art for a song from an online album image search. The AlbumData to
 * update is read from TempDataStore, and a language-based AlbumProvider builds the search URL and
 * parses the reply. fetchAlbumList() does the blocking HTTP request, and a loading dialog is shown
 * while AlbumEmptyTextTask runs. Picking a grid item writes that album into AlbumData, may open it
 * in the player, resumes playback and leaves the screen.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.util.TempDataStore;
import equalizer.EffectManager;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.AlbumProvider;
import com.prisario.music.model.image.ChineseAlbumProvider;
import com.prisario.music.model.image.DefaultAlbumProvider;
import com.prisario.music.model.player.module.PlayerController;
import com.lb.library.AndroidUtil;
import com.lb.library.NetworkUtil;
import com.lb.library.StreamUtil;
import com.lb.library.progress.LoadingDialog;
import com.lb.library.progress.LoadingParams;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ActivityAlbumGetter extends BaseActivity implements AdapterView.OnItemClickListener {
    GridView gridView;
    AlbumSourceAdapter sourceAdapter;
    AlbumData albumData;

    /**
     * Blocking network call; it returns null when there is no network, on any exception, or when
     * the final response is not 200, otherwise the list parsed by the provider.
     */
    List fetchAlbumList(String artist, String album, AlbumProvider albumProvider) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return null;
        }
        List list = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(albumProvider.buildUrl(artist, album)).openConnection();
            // Connect and read limits are 25 seconds each, set again on every redirected
            // connection.
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(25000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            int redirectNum = 0;
            // follow at most 5 redirects
            while (responseCode == 302 && redirectNum < 5) {
                String header = connection.getHeaderField("Location");
                // Each hop closes the old connection before opening the Location target.
                connection.disconnect();
                connection = (HttpURLConnection) new URL(header).openConnection();
                connection.setConnectTimeout(25000);
                connection.setReadTimeout(25000);
                connection.connect();
                responseCode = connection.getResponseCode();
                redirectNum++;
            }
            if (responseCode == 200) {
                list = albumProvider.parseAlbums(StreamUtil.readString(connection.getInputStream(), null));
            }
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Error error) {
            if (connection != null) {
                connection.disconnect();
            }
            throw error;
        }
        return list;
    }

    final AlbumProvider createAlbumProvider() {
        // Uses the Chinese provider only when the locale language is exactly "zh"; every other
        // locale gets the default provider.
        if ("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
            return new ChineseAlbumProvider();
        }
        return new DefaultAlbumProvider();
    }

    @Override
    protected final void initViews(View container, Bundle savedInstanceState) {
        initStatusBar();

        ((Toolbar) findViewById(R.id.album_getter_tb)).setNavigationOnClickListener(new AlbumGetterNavListener(this));

        this.gridView = (GridView) findViewById(R.id.grid);
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT, so portrait gets 4 columns
        // and every other orientation 6.
        this.gridView.setNumColumns((getResources().getConfiguration().orientation == 1 ? 1 : 0) != 0 ? 4 : 6);
        this.gridView.setOnItemClickListener(this);
        albumData = (AlbumData) TempDataStore.get("AlbumData", false);
        // Without album data there is nothing to search for, so the activity ends before the
        // description or dialog is set up.
        if (albumData == null) {
            AndroidUtil.end(this);
            return;
        }
        TextView descriptionTextView = (TextView) findViewById(R.id.album_getter_description);
        String string = getString(R.string.net_picture_description_1);
        String string2 = getString(R.string.net_picture_description_2);
        SpannableString spannableString = new SpannableString(string + string2);
        AlbumProvider albumProvider = createAlbumProvider();
        // The link covers only the second string, from the end of the first string to the end of
        // the whole text, and points at the same search URL the provider builds.
        spannableString.setSpan(new URLSpan(albumProvider.buildUrl(albumData.artist, albumData.album)), string.length(), string.length()
                + string2.length(), 33);
        descriptionTextView.setText(spannableString);
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        LoadingParams params = LoadingParams.create(this);
        params.message = getString(R.string.searching);
        // The dialog can be cancelled by back or by an outside touch, and its cancel listener is
        // AlbumProgressListener.
        params.cancelable = true;
        params.canceledOnTouchOutside = true;
        params.dimBehind = false;
        params.cancelListener = new AlbumProgressListener(this);
        LoadingDialog.show(this, params);
        TextView emptyView = (TextView) findViewById(R.id.empty_text);
        new AlbumEmptyTextTask(this, emptyView).start();
        afterInit();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity if the screen closes while
        // the search is still running.
        LoadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String albumPath = this.sourceAdapter.getAlbumName(position);
        this.albumData.updateAlbum(albumPath);
        // The album is opened in the player only when sourceType is 0; playback resumes and the
        // screen closes in every case.
        if (this.albumData.sourceType == 0) {
            PlayerController.getInstance().openAlbum(this.albumData.sourcePath, albumPath);
        }
        PlayerController.getInstance().play();
        onBackPressed();
    }
}
