/*
 * Drives the app's artwork features end to end under Robolectric with native graphics: a gallery
 * picture chosen from a track's menu, an album's artwork spread to its tracks, online cover
 * lookups, long-pressed web images, saving artwork to the gallery, and the Glide setup. Tests
 * start MainActivity over three scanned tracks and open ManageArtworkDialog through a menu or
 * directly. They feed activity results back through Robolectric shadows, then poll with
 * TestTracks.waitFor until background work lands. Only tests that call startServer set the server
 * field and the artwork.server property; the @After method stops that server and clears the
 * property.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.FutureTarget;
import com.lb.library.web.SimpleWebView;
import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.util.TempDataStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.dialog.ManageArtworkDialog;
import data.MusicManager;
import image.ImageLoader;
import n6.PaletteBitmap;
import standin.ArtworkServer;

/** Artwork. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkTest extends AppTest {
    /**
     * Set only by startServer for tests that fetch covers over HTTP and null in the others, so
     * teardown checks it before stopping.
     */
    private ArtworkServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // The property is cleared after each test, so a server's URL cannot reach a later test
        // that started no server.
        System.clearProperty("artwork.server");
    }

    @Test
    public void aGalleryPictureSetFromATracksMenuIsShownInTheListAndResetRemovesIt() throws Exception {
        MainActivity main = startMain();
        View row = row(main, "Alpha");
        // The row's menu opens a dialog; idling the main looper lets it show before its entries
        // are searched by text.
        row.findViewById(R.id.music_item_menu).performClick();
        ShadowLooper.idleMainLooper();
        // The entry is found by its displayed English text, not by an id, so a changed string
        // breaks this step.
        click(dialogRoot(main), "Manage artwork");
        dialogRoot(main).findViewById(R.id.album_from_gallery).performClick();
        // The helper checks the chooser intent, returns the picture's file Uri as the gallery
        // result and completes the crop screen.
        gallery(main, ThemeTest.picture("DCIM/cover.png", 0xFFD02020));

        // Saving finishes after this call returns, so the track is polled until it reports an
        // artwork path.
        TestTracks.waitFor(() -> track("Alpha").getAlbumArt() != null);
        String art = track("Alpha").getAlbumArt();
        // The stored file is decoded twice and must come out square.
        assertEquals(ThemeTest.decode(art).getWidth(), ThemeTest.decode(art).getHeight());
        ImageView cover = row(main, "Alpha").findViewById(R.id.music_item_image);
        TestTracks.waitFor(() -> ImageLoader.hasImage(cover));
        // Only the chosen track gains a cover; Beta's row in the same list must stay without an
        // image.
        assertFalse(ImageLoader.hasImage(row(main, "Beta").findViewById(R.id.music_item_image)));

        // Reset is reached through a dialog opened directly for the track, not through its row
        // menu.
        manage(main, ArtworkRequest.forMusic(track("Alpha"))).findViewById(R.id.album_from_reset).performClick();
        TestTracks.waitFor(() -> track("Alpha").getAlbumArt() == null);
        // Reset must delete the stored file as well as clear the track's path.
        TestTracks.waitFor(() -> !new File(art).exists());
        // The row is looked up again on each poll because the list may rebind and hand out a new
        // view.
        TestTracks.waitFor(() -> !ImageLoader.hasImage((ImageView) row(main, "Alpha").findViewById(R.id.music_item_image)));
    }

    @Test
    public void anAlbumsArtworkGoesToItsTracksWithApplyAllAndIsOfferedToEachTrack() throws Exception {
        MainActivity main = startMain();
        // The assertions below show that the album First holds Alpha and Beta but not Gamma.
        MusicSet album = MusicManager.getInstance().getMusicSet(MusicSet.ALBUM, "First");
        View dialog = manage(main, ArtworkRequest.forMusicSet(album));
        // An album request shows apply-all. It is ticked before the gallery pick, so the chosen
        // picture goes to each track of the album.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.album_apply_all).getVisibility());
        dialog.findViewById(R.id.album_apply_all).performClick();
        dialog.findViewById(R.id.album_from_gallery).performClick();
        gallery(main, ThemeTest.picture("DCIM/album.png", 0xFF2020D0));
        // After Beta has artwork, the album's stored path is read and compared with both tracks'
        // paths, so all three share one file.
        TestTracks.waitFor(() -> track("Beta").getAlbumArt() != null);
        String art = MusicManager.getInstance().getArtworkPath(MusicSet.ALBUM, "First");
        assertEquals(art, track("Alpha").getAlbumArt());
        assertEquals(art, track("Beta").getAlbumArt());
        // Gamma is outside the album and must get nothing.
        assertNull(track("Gamma").getAlbumArt());

        // a track of the album resets its own artwork, then takes the album's back
        manage(main, ArtworkRequest.forMusic(track("Alpha"))).findViewById(R.id.album_from_reset).performClick();
        TestTracks.waitFor(() -> track("Alpha").getAlbumArt() == null);
        // Resetting one track of the album leaves the album's file on disk, unlike the
        // single-track reset in the previous test.
        assertTrue(new File(art).isFile());
        View offer = manage(main, ArtworkRequest.forMusic(track("Alpha"))).findViewById(R.id.album_from_album_artwork);
        // The offer to take the album's artwork becomes visible only after the dialog has looked
        // for it, so its visibility is polled.
        TestTracks.waitFor(() -> offer.getVisibility() == View.VISIBLE);
        offer.performClick();
        TestTracks.waitFor(() -> art.equals(track("Alpha").getAlbumArt()));
    }

    @Test
    public void anOnlineLookupListsTheMatchingCoversAndAppliesTheChosenOne() throws Exception {
        // startServer sets the artwork.server property to the local server before the getter
        // opens, and the expected URLs below begin with that server's address.
        startServer();
        TestTracks.addThreeAndScan();
        ActivityAlbumGetter getter = lookup(track("Alpha"));
        GridView grid = getter.findViewById(R.id.grid);
        TestTracks.waitFor(() -> grid.getAdapter() != null);
        // Only First.png exists on the server and Alpha's album is First, so the grid holds one
        // cover, and its adapter item is the cover's URL.
        assertEquals(1, grid.getAdapter().getCount());
        String url = server.getUrl() + "/image/First.png";
        assertEquals(url, grid.getAdapter().getItem(0));
        // Choosing the cell stores that remote URL itself as the track's artwork and finishes the
        // getter.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(url, track("Alpha").getAlbumArt());
        assertTrue(getter.isFinishing());

        // Gamma's album has no file on the server, so the getter shows its empty text and no
        // covers.
        ActivityAlbumGetter none = lookup(track("Gamma"));
        TextView empty = none.findViewById(R.id.empty_text);
        TestTracks.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No artwork found for this album", empty.getText().toString());
    }

    @Test
    @Config(qualifiers = "zh")
    public void aChineseLocaleLooksUpCoversThroughTheChineseProvider() throws Exception {
        // With the zh qualifier the same local server answers, so the same First.png URL must come
        // back as in the default locale.
        startServer();
        TestTracks.addThreeAndScan();
        ActivityAlbumGetter getter = lookup(track("Alpha"));
        GridView grid = getter.findViewById(R.id.grid);
        TestTracks.waitFor(() -> grid.getAdapter() != null);
        assertEquals(server.getUrl() + "/image/First.png", grid.getAdapter().getItem(0));
    }

    @Test
    public void aLongPressedWebImageIsDownloadedCroppedAndBecomesTheTracksArtwork() throws Exception {
        startServer();
        MainActivity main = startMain();
        // The helper opens the web search for Beta from its artwork dialog and fakes a long press
        // on an image at the given URL.
        ActivityArtworkSearch search = longPress(main, track("Beta"), server.getUrl() + "/image/First.png");
        WebView web = ((SimpleWebView) search.findViewById(R.id.album_web_view)).getWebView();
        String page = Shadows.shadowOf(web).getLastLoadedUrl();
        // The loaded page must end with Beta's search query, with spaces encoded as %20; the page
        // URL is the assert message when it fails.
        assertTrue(page, page.endsWith("q=Beta%20Album%20cover%20Ann"));
        saveAndCrop(search);
        TestTracks.waitFor(() -> track("Beta").getAlbumArt() != null);
        assertTrue(search.isFinishing());
        // The stored artwork has First.png's colour, which shows that the downloaded and cropped
        // image became Beta's picture.
        ThemeTest.assertColor(0xFF30A030, ThemeTest.color(track("Beta").getAlbumArt()));

        // another track takes another web image; Beta keeps its own picture
        PlaylistTest.allowTap();
        saveAndCrop(longPress(main, track("Gamma"), server.getUrl() + "/image/Other.png"));
        TestTracks.waitFor(() -> track("Gamma").getAlbumArt() != null);
        ThemeTest.assertColor(0xFFE0E020, ThemeTest.color(track("Gamma").getAlbumArt()));
        // Beta's colour is checked again, so the second download must not have overwritten the
        // first track's file.
        ThemeTest.assertColor(0xFF30A030, ThemeTest.color(track("Beta").getAlbumArt()));
    }

    @Test
    public void aWebImageThatCannotBeLoadedClosesItsDialogWithATip() throws Exception {
        startServer();
        MainActivity main = startMain();
        // Missing.png is not in the server's folder, so the download of that image fails.
        ActivityArtworkSearch search = longPress(main, track("Beta"), server.getUrl() + "/image/Missing.png");
        View tip = search.findViewById(R.id.artwork_toast);
        // The tip shows after delayed main-looper work, so each poll moves the looper's clock on
        // by 100 ms before checking.
        TestTracks.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return tip.getVisibility() == View.VISIBLE;
        });
        // No dialog fragment may remain after the failure: the download's preview dialog has
        // closed.
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof DialogFragment);
        }
        assertNull(track("Beta").getAlbumArt());

        // a pressed link is no picture: nothing opens
        WebView web = ((SimpleWebView) search.findViewById(R.id.album_web_view)).getWebView();
        // A link hit result instead of an image. The long-press listener must return false and
        // open no dialog.
        Shadows.shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, server.getUrl()));
        assertFalse(Shadows.shadowOf(web).getOnLongClickListener().onLongClick(web));
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof DialogFragment);
        }
    }

    @Test
    public void theArtworkPreviewSavesTheTracksPictureToTheGallery() throws Exception {
        MainActivity main = startMain();
        File picture = ThemeTest.picture("DCIM/saved.png", 0xFF30A030);
        // The artwork is set directly through MusicManager, without going through the dialog.
        MusicManager.getInstance().updateMusicArtwork(track("Gamma"), picture.getPath());
        // The preview starts from the main activity with the sliding panel view; the intent it
        // sends is built into a real activity below.
        ActivityAlbumSave.start(main, main.findViewById(R.id.main_sliding_up_panel), track("Gamma"));
        ActivityAlbumSave preview = Robolectric.buildActivity(ActivityAlbumSave.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        View progress = preview.findViewById(R.id.album_save_progress);
        // The picture loads after setup; progress turning GONE means loading has ended, whether it
        // succeeded or not.
        TestTracks.waitFor(() -> progress.getVisibility() == View.GONE);
        preview.findViewById(R.id.album_save_button).performClick();
        TestTracks.waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        // The toast gives the absolute destination path after the "Saved to " prefix, so the path
        // is cut out to check the copied file.
        assertTrue(text, text.startsWith("Saved to /"));
        File saved = new File(text.substring("Saved to ".length()));
        assertTrue(saved.isFile());
        // The saved copy must be the same size as the source picture.
        assertEquals(picture.length(), saved.length());

        // a picture that can't be read can't be saved
        MusicManager.getInstance().updateMusicArtwork(track("Beta"), new File(picture.getParent(), "gone.png").getPath());
        ActivityAlbumSave.start(main, main.findViewById(R.id.main_sliding_up_panel), track("Beta"));
        ActivityAlbumSave gone = Robolectric.buildActivity(ActivityAlbumSave.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        View goneProgress = gone.findViewById(R.id.album_save_progress);
        TestTracks.waitFor(() -> goneProgress.getVisibility() == View.GONE);
        gone.findViewById(R.id.album_save_button).performClick();
        // With nothing loaded, the save button answers with this toast.
        assertEquals("Could not load the picture", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void glideIsSetUpByTheAppsGlideModule() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // The app's module sets the bitmap pool to 50 MiB: 50 × 1024 × 1024 = 52,428,800 bytes.
        assertEquals(50 * 1024 * 1024, glide.getBitmapPool().getMaxSize());
        // The first loader Glide's registry returns for a GlideUrl must be OkHttp's.
        assertTrue(glide.getRegistry().getModelLoaders(new GlideUrl("http://127.0.0.1/a.png")).get(0) instanceof OkHttpUrlLoader);
        File picture = ThemeTest.picture("DCIM/palette.png", 0xFF30A030);
        // Loading as PaletteBitmap works only if the app registered that resource type. A dominant
        // swatch then shows that a palette was built from the solid-colour picture.
        FutureTarget<PaletteBitmap> result = Glide.with(RuntimeEnvironment.getApplication()).as(PaletteBitmap.class)
                .load(picture).submit();
        TestTracks.waitFor(result::isDone);
        assertNotNull(result.get().palette.getDominantSwatch());
    }

    // ---------------------------------------------------------------- helpers

    private void startServer() throws Exception {
        // The server serves this cache folder, which holds only First.png and Other.png, so any
        // other name fails to load.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "covers");
        ThemeTest.picture(folder, "First.png", 0xFF30A030);
        ThemeTest.picture(folder, "Other.png", 0xFFE0E020);
        server = new ArtworkServer(folder, 0);
        server.start();
        // The property is set after start, so it carries the running server's URL.
        System.setProperty("artwork.server", server.getUrl());
    }

    private static MainActivity startMain() {
        // Tracks are scanned and audio permission granted before the activity is built, so its
        // list has the three tracks to show.
        TestTracks.addThreeAndScan();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens the web image search from the track's artwork dialog and long-presses the image at url. */
    private static ActivityArtworkSearch longPress(MainActivity main, Music music, String url) {
        // The net entry starts ActivityArtworkSearch for a result; that intent is then built into
        // a Robolectric activity.
        manage(main, ArtworkRequest.forMusic(music)).findViewById(R.id.album_from_net).performClick();
        ShadowLooper.idleMainLooper();
        ActivityArtworkSearch search = Robolectric.buildActivity(ActivityArtworkSearch.class,
                Shadows.shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        WebView web = ((SimpleWebView) search.findViewById(R.id.album_web_view)).getWebView();
        // The shadow's hit test result makes the WebView report an image at url, as a real long
        // press on that image would.
        Shadows.shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // the host's WebView passes no touch on: the press reaches its listener as on a device
        Shadows.shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowLooper.idleMainLooper();
        return search;
    }

    /** Saves the image the download dialog previews, and crops it. */
    private static void saveAndCrop(ActivityArtworkSearch search) {
        View save = dialogRoot(search).findViewById(R.id.artwork_save);
        // Save stays disabled until the previewed image has loaded, so it is polled before the
        // click.
        TestTracks.waitFor(save::isEnabled);
        save.performClick();
        // The crop screen is completed last, and it stores the picture as the track's artwork.
        ThemeTest.crop(search);
    }

    private static ActivityAlbumGetter lookup(Music music) {
        AlbumData data = new AlbumData();
        data.artist = music.getArtist();
        data.album = music.getAlbum();
        data.sourcePath = music.getPath();
        data.sourceType = 0;
        // The getter reads its request from TempDataStore under the key AlbumData, so the data is
        // stored before the activity is built.
        TempDataStore.put("AlbumData", data);
        return Robolectric.buildActivity(ActivityAlbumGetter.class).setup().get();
    }

    private static Music track(String title) {
        // The match is fetched again by path on each call, so callers polling track(...) see
        // artwork changes made since an earlier call.
        for (Music music : MusicManager.getInstance().getMusicList(-1)) {
            if (music.getTitle().equals(title)) return MusicManager.getInstance().getMusicByPath(music.getPath());
        }
        // An unknown title fails the test with that title as the message.
        throw new AssertionError(title);
    }

    /** Opens the artwork dialog for the request over the activity, as the menus do; its view. */
    private static View manage(FragmentActivity activity, ArtworkRequest request) {
        // The dialog is shown with no tag; dialogRoot then finds it as the last added dialog with
        // a view.
        ManageArtworkDialog.newInstance(request).show(activity.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        return dialogRoot(activity);
    }

    /** The gallery returns the picture; the crop screen runs; the result goes back to the activity. */
    private static void gallery(Activity activity, File picture) {
        ShadowLooper.idleMainLooper();
        // The pick must be a chooser intent. The picture's file Uri is sent back to the activity
        // as RESULT_OK for that same intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ThemeTest.crop(activity);
    }

    /** The view of the dialog shown last. */
    private static View dialogRoot(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The walk runs backwards, so when several dialogs are present the one added last is
        // returned.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // Only dialogs that are added and have a created view count, so removed dialogs, or
            // dialogs not yet shown, are skipped.
            if (fragments.get(i) instanceof DialogFragment && fragments.get(i).isAdded() && fragments.get(i).getView() != null) {
                return fragments.get(i).getView();
            }
        }
        throw new AssertionError("no dialog");
    }

    /** The row of the tracks list showing the title. */
    private static View row(MainActivity main, String title) {
        // The one-element array lets the lambda hand the found view out, since a local it captures
        // must be effectively final.
        View[] found = new View[1];
        TestTracks.waitFor(() -> {
            // Idling on each poll lets the list bind its rows between checks.
            ShadowLooper.idleMainLooper();
            found[0] = row(main.getSupportFragmentManager(), title);
            return found[0] != null;
        });
        return found[0];
    }

    private static View row(FragmentManager manager, String title) {
        for (Fragment fragment : manager.getFragments()) {
            // Depth-first: each fragment's own view first, then its child fragments, so rows
            // inside nested fragments are found too.
            View row = fragment.getView() == null ? null : find(fragment.getView(), title);
            if (row != null) return row;
            row = row(fragment.getChildFragmentManager(), title);
            if (row != null) return row;
        }
        return null;
    }

    private static View find(View view, String title) {
        // Matches only a track row's title view; contentEquals compares against the displayed
        // CharSequence without turning it into a String.
        if (view instanceof TextView && view.getId() == R.id.music_item_title && title.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (row.findViewById(R.id.music_item_menu) == null) row = (View) row.getParent();
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = find(((ViewGroup) view).getChildAt(i), title);
                if (row != null) return row;
            }
        }
        return null;
    }

    /** Taps the view showing the text (the nearest view that handles clicks). */
    private static void click(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View findText(View view, String text) {
        // Depth-first in child order, so the first matching TextView is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
