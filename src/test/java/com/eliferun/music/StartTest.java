/*
 * Two Robolectric tests of the welcome screen. With READ_MEDIA_AUDIO granted, it scans the tracks
 * added through TestTracks and then starts the main screen; without it, it only requests the
 * permission and finds nothing. The tests read results back through MusicManager, the store the
 * scan fills.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import data.MusicManager;

/** The app starts, asks for the storage permission, and scans the device's audio. */
public class StartTest extends AppTest {

    @Test
    public void firstStartScansTheAudioThenOpensTheMainScreen() {
        // Confirms the manifest's application class is the one loaded, so its start-up code has
        // run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        TestTracks.add("Music/First", "one.mp3", "Alpha", "Ann", "First", 180_000);
        TestTracks.add("Music/Second", "two.mp3", "Beta", "Bob", "Second", 200_000);
        // Granted before the welcome screen is built, since the screen checks the permission when
        // it is created.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(welcome);
        // The scan runs asynchronously, so this polls until an activity has been started.
        TestTracks.waitFor(() -> shadow.peekNextStartedActivity() != null);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<Music> tracks = MusicManager.getInstance().getMusicList(-1);
        assertEquals(2, tracks.size());
        // Both files are found, and Alpha is first in list -1.
        assertEquals("Alpha", tracks.get(0).getTitle());
    }

    @Test
    public void withoutThePermissionItAsksAndScansNothing() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, request.requestedPermissions[0]);
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        // Passes if no intent was started, if the intent has no component, or if it targets any
        // screen other than the main one.
        assertTrue(next == null || next.getComponent() == null
                || !MainActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(0, MusicManager.getInstance().getMusicList(-1).size());
    }
}
