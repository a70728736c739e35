/*
 * Robolectric tests that drive the music app's screens for playlists, multi-select editing, tag
 * editing, the track picker, playlist backups and the playlist track-limit setting, and then check
 * the results both on screen and in the MusicManager and AudioController singletons. Each test
 * first seeds three tracks (Alpha, Beta, Gamma), then moves from screen to screen with
 * BrowseTest's helpers and the dialog, row-menu and tap helpers at the end of the class. Those
 * helpers idle Robolectric's main looper after each action, so the dialogs and activities it opens
 * exist before the next lookup. NetworkUtils keeps a static guard that drops a second tap within
 * 500 ms, so tap and allowTap reset it wherever two clicks follow each other closely.
 */
package com.eliferun.music;

import static com.eliferun.music.BrowseTest.click;
import static com.eliferun.music.BrowseTest.find;
import static com.eliferun.music.BrowseTest.layout;
import static com.eliferun.music.BrowseTest.next;
import static com.eliferun.music.BrowseTest.texts;
import static com.eliferun.music.BrowseTest.titles;
import static com.eliferun.music.BrowseTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.QueueListActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.audio.AudioController;
import app.dialog.ManageArtworkDialog;
import data.MusicManager;
import ui.adapter.MusicEditAdapter;
import util.NetworkUtils;

/** Playlists, multi-select and track actions. */
public class PlaylistTest extends AppTest {

    @Test
    public void aNewPlaylistGetsTracksFromAMenuAndASelectionThenIsRenamed() {
        // The titles Alpha, Beta and Gamma and the album names First and Second used below all
        // come from this seeding.
        TestTracks.addThreeAndScan();
        MainActivity main = BrowseTest.launchMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab 0 lists playlists; the wait for the favourites entry shows that the page has been
        // drawn before its add button is pressed.
        tabs.getTabAt(0).select();
        waitShown(main, main.getString(R.string.my_favorite));
        main.findViewById(R.id.main_playlist_add).performClick();
        // dialogRoot runs the looper first, so the name dialog opened by the click above is
        // attached before its input is looked up.
        View dialog = dialogRoot(main);
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("Road");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        waitShown(main, "Road");

        // a track's menu: add to -> pick the playlist
        tabs.getTabAt(1).select();
        waitShown(main, "Alpha");
        rowMenu(main, "Alpha");
        click(dialogRoot(main), main.getString(R.string.add_to));
        // The instanceof check confirms that the add-to entry opened the playlist chooser and not
        // some other screen.
        FragmentActivity select = next(main);
        assertTrue(select instanceof ActivityPlaylistSelect);
        waitShown(select, "Road");
        click(select.getWindow().getDecorView(), "Road");
        select.findViewById(R.id.add_to_list).performClick();
        // Waiting for the chooser to finish makes sure Alpha is stored in Road before the
        // playlists tab is shown again.
        TestTracks.waitFor(select::isFinishing);

        // the playlist's own screen: add songs by a selection
        tabs.getTabAt(0).select();
        waitShown(main, "Road");
        click(main.getWindow().getDecorView(), "Road");
        FragmentActivity road = next(main);
        waitShown(road, "Alpha");
        road.findViewById(R.id.menu_add).performClick();
        FragmentActivity picker = next(road);
        waitShown(picker, "Beta");
        click(picker.getWindow().getDecorView(), "Beta");
        // tap resets the repeated-tap guard first; otherwise the confirm would come within 500 ms
        // of the row click before it and be dropped.
        tap(picker.findViewById(R.id.button_confirm));
        TestTracks.waitFor(picker::isFinishing);
        waitShown(road, "Beta");
        // Alpha came from the track menu and Beta from the picker, and they are listed in that
        // order.
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(road));

        // rename from the playlist's menu
        waitShown(main, "Road");
        rowMenu(main, "Road");
        click(dialogRoot(main), main.getString(R.string.list_rename));
        View rename = dialogRoot(main);
        ((EditText) rename.findViewById(R.id.rename_edit_text)).setText("Trip");
        rename.findViewById(R.id.dialog_button_ok).performClick();
        waitShown(main, "Trip");
        // The old name must be gone, which shows the row was renamed and not joined by a second
        // playlist.
        assertTrue(!texts(main).contains("Road"));
    }

    @Test
    public void anEmptyOrTakenPlaylistNameIsRefused() {
        TestTracks.addThreeAndScan();
        // These playlists are created directly, without the UI; the final assertion expects them
        // to get ids 2 and 3.
        MusicManager.getInstance().createPlaylist("Road");
        MusicManager.getInstance().createPlaylist("Trip");
        MainActivity main = openPlaylists();
        main.findViewById(R.id.main_playlist_add).performClick();
        View create = dialogRoot(main);
        // Input made only of spaces is refused as empty, and a name already in use is refused with
        // its own message.
        refused(main, create, R.id.dialog_input, "  ", R.string.input_error);
        refused(main, create, R.id.dialog_input, "Road", R.string.name_exist);
        // Cancel closes the create dialog, so the row menu opened next belongs to the list and not
        // to a leftover dialog.
        create.findViewById(R.id.dialog_button_cancel).performClick();

        rowMenu(main, "Trip");
        click(dialogRoot(main), main.getString(R.string.list_rename));
        View rename = dialogRoot(main);
        // The rename dialog applies the same two checks as the create dialog.
        refused(main, rename, R.id.rename_edit_text, "", R.string.input_error);
        refused(main, rename, R.id.rename_edit_text, "Road", R.string.name_exist);
        // The sets are unchanged in name and id, so no refused try created or renamed anything.
        assertEquals("[MusicSet{2, Road}, MusicSet{3, Trip}]", MusicManager.getInstance().getMusicSets(false).toString());
    }

    @Test
    public void selectedTracksArePlayedEnqueuedAndDeleted() {
        TestTracks.addThreeAndScan();
        MainActivity main = BrowseTest.launchMain();
        waitShown(main, "Alpha");
        // The long press opens the edit screen with Alpha already selected, so clicking Beta
        // brings the count to 2.
        longClick(main, "Alpha");
        FragmentActivity edit = next(main);
        assertTrue(edit instanceof ActivityEdit);
        waitShown(edit, "Gamma");
        click(edit.getWindow().getDecorView(), "Beta");
        assertTrue(texts(edit).contains(edit.getString(R.string.select_musics, 2)));

        click(edit.getWindow().getDecorView(), edit.getString(R.string.operation_play));
        // Play replaces the queue with the selected tracks, in list order.
        assertEquals(Arrays.asList("Alpha", "Beta"), titlesOf(AudioController.getInstance().getPlayList(true)));
        click(edit.getWindow().getDecorView(), edit.getString(R.string.operation_enqueue));
        // Enqueue reports the number of tracks added through a toast.
        assertEquals(edit.getString(R.string.enqueue_msg_count, 2), ShadowToast.getTextOfLatestToast());

        click(edit.getWindow().getDecorView(), edit.getString(R.string.more));
        // Delete sits in the popup under the more button and must be confirmed in a dialog.
        BrowseTest.clickPopup(edit.getString(R.string.delete));
        dialogRoot(edit).findViewById(R.id.dialog_button_ok).performClick();
        waitShown(main, "Gamma");
        // Main only shows the change after a layout pass, so the check is polled until Gamma is
        // the only row left.
        TestTracks.waitFor(() -> { layout(main); return titles(main).equals(Arrays.asList("Gamma")); });
        // Deleted tracks are moved into the DELETED set rather than dropped from the manager.
        assertEquals(Arrays.asList("Alpha", "Beta"), titlesOf(MusicManager.getInstance().getMusicList(MusicSet.DELETED)));
    }

    @Test
    public void selectedTracksOfAPlaylistLeaveItButStayInTheLibrary() {
        TestTracks.addThreeAndScan();
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        // getMusicList(-1) holds all three seeded tracks here, so Road starts with Alpha, Beta and
        // Gamma.
        MusicManager.getInstance().addMusicsToSet(MusicManager.getInstance().getMusicList(-1), road);
        MainActivity main = openPlaylists();
        click(main.getWindow().getDecorView(), "Road");
        FragmentActivity list = next(main);
        waitShown(list, "Gamma");
        list.findViewById(R.id.menu_more).performClick();
        BrowseTest.clickPopup(list.getString(R.string.select));
        // The select entry starts the edit screen later, so the test waits until a started
        // activity is queued before it takes it with next.
        TestTracks.waitFor(() -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
        FragmentActivity edit = next(list);
        waitShown(edit, "Gamma");
        click(edit.getWindow().getDecorView(), "Alpha");
        click(edit.getWindow().getDecorView(), "Gamma");
        click(edit.getWindow().getDecorView(), edit.getString(R.string.more));
        BrowseTest.clickPopup(edit.getString(R.string.remove_from_list));
        dialogRoot(edit).findViewById(R.id.dialog_button_ok).performClick();
        // Removing Alpha and Gamma leaves only Beta in the playlist.
        TestTracks.waitFor(() -> { layout(list); return titles(list).equals(Arrays.asList("Beta")); });
        // The library still holds all three tracks, because removal only affects the playlist.
        assertEquals(3, MusicManager.getInstance().getMusicList(-1).size());
    }

    @Test
    public void selectedPlaylistsArePlayedAndDeleted() {
        TestTracks.addThreeAndScan();
        List<Music> all = MusicManager.getInstance().getMusicList(-1);
        // Road gets the first library track (Alpha) and Trip the second (Beta); Gym is left empty.
        MusicManager.getInstance().addMusicsToSet(all.subList(0, 1), MusicManager.getInstance().createPlaylist("Road"));
        MusicManager.getInstance().addMusicsToSet(all.subList(1, 2), MusicManager.getInstance().createPlaylist("Trip"));
        MusicManager.getInstance().createPlaylist("Gym");
        MainActivity main = openPlaylists();
        main.findViewById(R.id.menu_more).performClick();
        BrowseTest.clickPopup(main.getString(R.string.select));
        FragmentActivity edit = next(main);
        assertTrue(edit instanceof ActivityPlaylistEdit);
        waitShown(edit, "Gym");
        click(edit.getWindow().getDecorView(), "Road");
        click(edit.getWindow().getDecorView(), "Trip");
        // Playing Road and Trip together queues their tracks, Alpha then Beta.
        edit.findViewById(R.id.main_info_play).performClick();
        TestTracks.waitFor(() -> AudioController.getInstance().getPlayList(true).size() == 2);
        assertEquals(Arrays.asList("Alpha", "Beta"), titlesOf(AudioController.getInstance().getPlayList(true)));

        click(edit.getWindow().getDecorView(), "Road");
        click(edit.getWindow().getDecorView(), "Trip");
        edit.findViewById(R.id.main_info_delete).performClick();
        // The delete confirmation is a plain Dialog, not a dialog fragment, so it is reached
        // through ShadowDialog once the looper has run, and its button has a different id.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        TestTracks.waitFor(() -> { layout(edit); return !texts(edit).contains("Road"); });
        // Only Gym is left, still with id 4, and its row stays on the edit screen.
        assertEquals("[MusicSet{4, Gym}]", MusicManager.getInstance().getMusicSets(false).toString());
        assertTrue(texts(edit).contains("Gym"));
    }

    @Test
    public void editedTagsShowInTheTracksTab() {
        TestTracks.addThreeAndScan();
        MainActivity main = BrowseTest.launchMain();
        waitShown(main, "Alpha");
        rowMenu(main, "Alpha");
        // The title row of the track menu opens the tag editor for that track.
        tap(dialogRoot(main).findViewById(R.id.bottom_menu_title));
        FragmentActivity tags = next(main);
        assertTrue(tags instanceof ActivityEditTags);
        EditText title = tags.findViewById(R.id.music_edit_name);
        assertEquals("Alpha", title.getText().toString());
        title.setText(" ");
        tags.findViewById(R.id.menu_done).performClick();
        // A blank title is refused with a toast, and the editor stays open for another try.
        assertEquals(tags.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        title.setText("Aurora");
        ((EditText) tags.findViewById(R.id.music_edit_year)).setText("1999");
        tags.findViewById(R.id.menu_done).performClick();
        TestTracks.waitFor(tags::isFinishing);
        TestTracks.waitFor(() -> { layout(main); return texts(main).contains("Aurora"); });
        assertTrue(!texts(main).contains("Alpha"));
        // Index 0 of the library list is the renamed track, and its year was saved together with
        // the title.
        assertEquals(1999, MusicManager.getInstance().getMusicList(-1).get(0).getYear());

        // an album's name, for all its tracks, from the album's menu
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        waitShown(main, "Second");
        rowMenu(main, "Second");
        // On an album's menu, the title row opens the album editor, which shows the album's name.
        dialogRoot(main).findViewById(R.id.bottom_menu_title).performClick();
        FragmentActivity album = next(main);
        EditText name = album.findViewById(R.id.music_edit_album);
        assertEquals("Second", name.getText().toString());
        name.setText("Sequel");
        album.findViewById(R.id.menu_done).performClick();
        TestTracks.waitFor(() -> { layout(main); return texts(main).contains("Sequel"); });
        // The third library track belongs to album Second, so it now carries the new album name.
        assertEquals("Sequel", MusicManager.getInstance().getMusicList(-1).get(2).getAlbum());
    }

    @Test
    public void theTrackPickerAddsTracksOfAFolderToAPlaylist() {
        TestTracks.addThreeAndScan();
        MusicManager.getInstance().createPlaylist("Road");
        MainActivity main = openPlaylists();
        click(main.getWindow().getDecorView(), "Road");
        FragmentActivity road = next(main);
        // an empty playlist offers its picker in the list's place
        TestTracks.waitFor(() -> { layout(road); return road.findViewById(R.id.empty_button) != null
                && road.findViewById(R.id.empty_button).isShown(); });
        road.findViewById(R.id.empty_button).performClick();
        FragmentActivity picker = next(road);
        waitShown(picker, "Gamma");
        // The switch puts the picker in folder view, where each row shows a folder's absolute
        // path.
        picker.findViewById(R.id.menu_switch).performClick();
        String second = new File(Environment.getExternalStorageDirectory(), "Music/Second").getAbsolutePath();
        waitShown(picker, second);
        // The folder click comes right after the switch click, so the guard is reset first.
        allowTap();
        click(picker.findViewById(R.id.recyclerview), second);
        // Inside Music/Second the picker lists only Gamma.
        TestTracks.waitFor(() -> { layout(picker); return titles(picker).equals(Arrays.asList("Gamma")); });
        click(picker.findViewById(R.id.recyclerview), "Gamma");
        tap(picker.findViewById(R.id.button_confirm));
        TestTracks.waitFor(picker::isFinishing);
        waitShown(road, "Gamma");
    }

    @Test
    public void theTrackPickersReverseSortTurnsBackOnItsSecondTap() {
        TestTracks.addThreeAndScan();
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        FragmentActivity picker = Robolectric.buildActivity(ActivityMusicSelect.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMusicSelect.class).putExtra("KEY_MUSIC_SET", road)).setup().get();
        waitShown(picker, "Gamma");
        List<String> order = titles(picker);
        List<String> reversed = new ArrayList<>(order);
        Collections.reverse(reversed);
        picker.findViewById(R.id.menu_sort).performClick();
        BrowseTest.clickPopup(picker.getString(R.string.sort_reverse));
        TestTracks.waitFor(() -> { layout(picker); return titles(picker).equals(reversed); });
        // Without this reset, the second sort tap would fall inside the 500 ms window and be
        // ignored.
        allowTap();
        picker.findViewById(R.id.menu_sort).performClick();
        BrowseTest.clickPopup(picker.getString(R.string.sort_reverse));
        // A second reverse brings back the first order, which shows the option toggles instead of
        // staying on.
        TestTracks.waitFor(() -> { layout(picker); return titles(picker).equals(order); });
    }

    @Test
    public void aTrackDraggedOnTheEditScreenKeepsItsPlaceWhenTheRowsAreRedrawn() {
        TestTracks.addThreeAndScan();
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        MusicManager.getInstance().addMusicsToSet(MusicManager.getInstance().getMusicList(-1), road);
        FragmentActivity edit = Robolectric.buildActivity(ActivityEdit.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class).putExtra("set", road)).setup().get();
        waitShown(edit, "Gamma");
        List<String> order = titles(edit);
        // what the drag helper does when a row is dragged one place down
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        ((MusicEditAdapter) list.getAdapter()).onItemMove(0, 1);
        list.getAdapter().notifyItemMoved(0, 1);
        // select-all redraws every row
        edit.findViewById(R.id.main_info_selectall).performClick();
        layout(edit);
        // Starting from Alpha, Beta, Gamma, moving row 0 down gives Beta, Alpha, Gamma, and this
        // order must survive the redraw.
        assertEquals(Arrays.asList(order.get(1), order.get(0), order.get(2)), titles(edit));
    }

    @Test
    public void theTracksOfSelectedAlbumsAreDeletedAndTheAlbumsLeaveTheSelection() {
        TestTracks.addThreeAndScan();
        MainActivity main = BrowseTest.launchMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        waitShown(main, "Second");
        // The long press opens the album edit screen with First already selected, which the
        // item_selected count of 1 confirms.
        longClick(main, "First");
        FragmentActivity edit = next(main);
        assertTrue(edit instanceof ActivityMusicSetEdit);
        waitShown(edit, "Second");
        assertTrue(texts(edit).contains(edit.getString(R.string.item_selected, 1)));
        tap(edit.findViewById(R.id.main_info_delete));
        // The confirmation appears later, so the test polls hasDialog before reading the dialog's
        // button.
        TestTracks.waitFor(() -> hasDialog(edit));
        dialogRoot(edit).findViewById(R.id.dialog_button_ok).performClick();
        // Three tracks minus one left means album First held two tracks, and both were deleted.
        TestTracks.waitFor(() -> MusicManager.getInstance().getMusicList(-1).size() == 1);
        layout(edit);
        // Only the first text of the list is checked, and it must be Second now that First is
        // gone.
        assertEquals(Arrays.asList("Second"), texts(edit.findViewById(R.id.recyclerview)).subList(0, 1));
        assertTrue(!texts(edit).contains("First"));
    }

    @Test
    public void theFavouriteIconOfATrackMenuTogglesTheFavourites() {
        TestTracks.addThreeAndScan();
        MainActivity main = BrowseTest.launchMain();
        waitShown(main, "Beta");
        // The first pass switches the favourite on (the icon goes from unselected to selected and
        // one favourite exists); the second pass switches it back off.
        for (boolean expected : new boolean[]{true, false}) {
            rowMenu(main, "Beta");
            View icon = dialogRoot(main).findViewById(R.id.bottom_menu_title_icon);
            assertEquals(!expected, icon.isSelected());
            tap(icon);
            TestTracks.waitFor(() -> MusicManager.getInstance().getMusicList(MusicSet.FAVORITE).size() == (expected ? 1 : 0));
            assertEquals(expected, icon.isSelected());
            // Dismissing every dialog fragment closes this menu, so the next pass opens a fresh
            // one and reads its icon state again.
            main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment)
                    .forEach(f -> ((DialogFragment) f).dismiss());
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void trackMenusWorkOnTheQueueAndAlbumScreens() {
        TestTracks.addThreeAndScan();
        // The play queue is filled with the three library tracks before the queue screen opens.
        AudioController.getInstance().setMusicWithMode(MusicManager.getInstance().getMusicList(-1), 0, 5);
        FragmentActivity queue = BrowseTest.follow(new Intent(RuntimeEnvironment.getApplication(), QueueListActivity.class));
        waitShown(queue, "Gamma");
        rowMenu(queue, "Gamma");
        click(dialogRoot(queue), queue.getString(R.string.remove));
        // Remove on a queue row drops Gamma from the play queue.
        assertEquals(Arrays.asList("Alpha", "Beta"), titlesOf(AudioController.getInstance().getPlayList(true)));
        rowMenu(queue, "Alpha");
        click(dialogRoot(queue), queue.getString(R.string.album));
        // The album entry starts its screen later, so the test waits until a started activity is
        // queued.
        TestTracks.waitFor(() -> Shadows.shadowOf(queue).peekNextStartedActivity() != null);
        FragmentActivity album = next(queue);
        assertTrue(album instanceof ActivityAlbumMusic);
        waitShown(album, "Beta");
        rowMenu(album, "Beta");
        click(dialogRoot(album), album.getString(R.string.dlg_manage_artwork));
        // The artwork entry opens ManageArtworkDialog as a fragment of the album screen.
        assertTrue(album.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ManageArtworkDialog));
    }

    @Test
    public void aBackupBringsADeletedPlaylistBack() {
        TestTracks.addThreeAndScan();
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        // Road holds the second and third library tracks, Beta and Gamma.
        MusicManager.getInstance().addMusicsToSet(MusicManager.getInstance().getMusicList(-1).subList(1, 3), road);
        MainActivity main = openPlaylists();
        main.findViewById(R.id.menu_more).performClick();
        BrowseTest.clickPopup(main.getString(R.string.list_backup));
        TestTracks.waitFor(() -> main.getString(R.string.succeed).equals(ShadowToast.getTextOfLatestToast()));

        rowMenu(main, "Road");
        click(dialogRoot(main), main.getString(R.string.list_delete));
        dialogRoot(main).findViewById(R.id.dialog_button_ok).performClick();
        TestTracks.waitFor(() -> { layout(main); return !texts(main).contains("Road"); });

        // The toast is cleared so that the backup's success toast cannot satisfy the wait after
        // the recovery.
        ShadowToast.reset();
        main.findViewById(R.id.menu_more).performClick();
        BrowseTest.clickPopup(main.getString(R.string.list_recovery));
        // The recovery dialog fills its list of backups later, so the test waits until a row title
        // exists.
        TestTracks.waitFor(() -> dialogRoot(main).findViewById(R.id.item_title) != null);
        View recovery = dialogRoot(main);
        // The backup row sums up its contents as the text checked here.
        assertTrue(texts(recovery).contains("2 playlists, 2 songs"));
        // Clicking the row's own title picks that backup for recovery.
        click(recovery, ((TextView) recovery.findViewById(R.id.item_title)).getText().toString());
        TestTracks.waitFor(() -> main.getString(R.string.succeed).equals(ShadowToast.getTextOfLatestToast()));
        waitShown(main, "Road");
        // After recovery Road is the first set again, holding the same two tracks in the same
        // order.
        MusicSet back = MusicManager.getInstance().getMusicSets(false).get(0);
        assertEquals(Arrays.asList("Beta", "Gamma"), titlesOf(MusicManager.getInstance().getMusicList(back)));
    }

    @Test
    public void theTrackLimitSettingCutsTheAutomaticPlaylists() {
        TestTracks.addThreeAndScan();
        // Before the limit is set, the recently added set holds all three seeded tracks.
        assertEquals(3, MusicManager.getInstance().getMusicList(MusicSet.RECENT_ADD).size());
        FragmentActivity settings = BrowseTest.follow(new Intent(RuntimeEnvironment.getApplication(), ActivitySetting.class));
        settings.findViewById(R.id.preference_playlist_track_limit).performClick();
        View dialog = dialogRoot(settings);
        EditText count = dialog.findViewById(R.id.playlist_limit_edittext);
        count.setText("2");
        ((View) count.getParent()).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // The looper runs so that the saved limit takes effect before the set is read.
        ShadowLooper.idleMainLooper();
        // A limit of 2 cuts the recently added set from 3 tracks to 2, and the summary on the
        // settings screen shows the new value.
        assertEquals(2, MusicManager.getInstance().getMusicList(MusicSet.RECENT_ADD).size());
        assertTrue(texts(settings).contains(settings.getString(R.string.track_limit_summary, 2)));
    }

    // ---------------------------------------------------------------- helpers (also used by UpkeepTest)

    static MainActivity openPlaylists() {
        // Callers get main with tab 0 selected and the favourites row drawn, so playlist rows can
        // be clicked right away.
        MainActivity main = BrowseTest.launchMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        waitShown(main, main.getString(R.string.my_favorite));
        return main;
    }

    /** Types the name into the dialog, presses OK, and sees it refused with the message. */
    private static void refused(Activity activity, View dialog, int input, String name, int message) {
        // The toast is cleared so that a message left from an earlier try cannot satisfy the wait
        // below.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(input)).setText(name);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        TestTracks.waitFor(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        // The dialog staying attached proves the refusal kept it open, so the caller can type into
        // the same dialog again.
        assertTrue(dialog.isAttachedToWindow());
    }

    static List<String> titlesOf(List<Music> musics) {
        // Titles come out in the list's order; an empty list gives an empty list.
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    /** Long-presses the list row showing the text. */
    static void longClick(Activity activity, String text) {
        layout(activity);
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not shown", view);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        // Running the looper lets the activity or dialog started by the long press get queued.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A repeated tap within 500 ms is ignored (NetworkUtils.isClickAllowed); the guard starts fresh
     * here, as in a new process (Robolectric's clock starts again with each test, the guard's
     * static time does not).
     */
    static void allowTap() {
        try {
            Field last = NetworkUtils.class.getDeclaredField("lastAllowed");
            last.setAccessible(true);
            // Half of Long.MIN_VALUE keeps a difference such as now minus last from wrapping past
            // Long.MAX_VALUE, which the full minimum would do for any non-negative now.
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field turns into a test failure instead of a silent skip.
            throw new AssertionError(e);
        }
    }

    static void tap(View view) {
        allowTap();
        view.performClick();
        // Running the looper lets whatever the click posted, such as a dialog or an activity
        // start, happen before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    static boolean hasDialog(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Any dialog fragment that has a dialog counts, whether or not that dialog is showing
            // yet.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) return true;
        }
        return false;
    }

    /** The view of the dialog fragment shown last, laid out. */
    static View dialogRoot(FragmentActivity activity) {
        // The looper runs first so that pending fragment transactions are committed before the
        // list is read.
        ShadowLooper.idleMainLooper();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Scanning from the end picks the most recently added showing dialog, so a confirmation
        // opened from a menu is found instead of the menu.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                View root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                // The window is measured at 480 wide and at most 800 tall, and laid out twice; the
                // second pass takes in content that the looper added after the first.
                for (int n = 0; n < 2; n++) {
                    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
                    root.layout(0, 0, 480, root.getMeasuredHeight());
                    ShadowLooper.idleMainLooper();
                }
                return root;
            }
        }
        // When no dialog is showing, the test fails here instead of failing later with a null
        // view.
        throw new AssertionError("no dialog shown");
    }

    /** Taps the menu button of the list row showing the text. */
    static void rowMenu(Activity activity, String text) {
        layout(activity);
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not shown", view);
        View menu = null;
        // findViewById also searches the view itself and its descendants, so the loop climbs until
        // it reaches the row that contains the menu button.
        while (menu == null) {
            view = (View) view.getParent();
            menu = view.findViewById(R.id.music_item_menu);
        }
        menu.performClick();
        // The looper runs so that the menu dialog is shown before the caller looks for it with
        // dialogRoot.
        ShadowLooper.idleMainLooper();
    }
}
