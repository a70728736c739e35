package com.eliferun.music;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Starts the app in its host, Robolectric, as a device would (not a test: it asserts nothing).
 * The storage and notification permissions are granted, as a user would; the services the app
 * starts are run.
 * -Dactivity=class starts that activity instead of the launcher; -Dclicks=a;b clicks the views
 * showing those texts (or with those id names), in turn; -Dmusic=folder puts the audio files under
 * that folder on the device (see putMusic). Prints the window's texts and writes
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostLauncher {
    /**
     * One controller per service class, created on its first start and reused, so later starts
     * reach the same instance, as on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void launch() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The user allows what the app asks for (storage, notifications), as on a device.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_AUDIO",
                android.Manifest.permission.POST_NOTIFICATIONS);
        // The files go on the device before the first activity starts, so the app's first scan can
        // find them.
        String music = System.getProperty("music");
        if (music != null) putMusic(Paths.get(music));
        // If the package has no launcher activity this is null, and without -Dactivity the next
        // use fails.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = System.getProperty("activity");
        if (name != null && !name.isEmpty()) {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        // A named class that is not an Activity fails here with a ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("started: " + cls.getName());
        // setup() runs create, start, resume and visible, as a launch would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // The launched activity may hand on at once to another (a splash screen), so that one is
        // followed.
        Activity activity = follow(controller.get());
        String clicks = System.getProperty("clicks", "");
        // Empty entries from an unset property, a trailing ';' or ";;" are skipped.
        for (String click : clicks.split(";")) {
            if (click.isEmpty()) continue;
            View v = find(activity.getWindow().getDecorView(), click, activity);
            // a touch reaches the nearest view that takes clicks (a list row, not its text)
            while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            System.out.println("click '" + click + "': " + (v == null ? "not found" : "done"));
            if (v != null) v.performClick();
            // A click may post work or start an activity; both are run before the next lookup.
            ShadowLooper.idleMainLooper();
            activity = follow(activity);
        }
        System.out.println("Activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at a fixed 480x800 so the screenshot has the same size each run,
        // and so print() can read the positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        print(root);
        // Same size as the layout above; a different size would crop or pad the picture.
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File out = new File("target/launch.png");
        try (FileOutputStream o = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * The device holds the user's audio: each file under root goes on its storage and into its media
     * store, tagged from root/artist/album/title.ext ("Unknown" where a folder is missing), lasting
     * as a WAV's header says, else 3 minutes.
     */
    private void putMusic(Path root) throws Exception {
        List<Path> files;
        // The walk's stream holds open directories, so it is closed here.
        try (Stream<Path> walk = Files.walk(root)) {
            // The match is case-insensitive and sorted by path, so the tracks enter the media
            // store in the same order each run.
            files = walk.filter(p -> p.toString().toLowerCase().matches(".*\\.(mp3|wav|ogg|flac|m4a)")).sorted().toList();
        }
        for (Path p : files) {
            Path rel = root.relativize(p);
            int n = rel.getNameCount();
            // The folders under root are kept under Music/, so root/Ann/First/a.mp3 becomes
            // Music/Ann/First/a.mp3.
            File file = new File(Environment.getExternalStorageDirectory(), "Music/" + rel);
            file.getParentFile().mkdirs();
            Files.copy(p, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            String name = p.getFileName().toString();
            // There is always a '.' here, since only names with an audio extension pass the
            // filter.
            String title = name.substring(0, name.lastIndexOf('.'));
            // For rel "Ann/First/a.mp3" (n = 3) the artist is Ann and the album First; for
            // "First/a.mp3" (n = 2) the artist is Unknown and the album First; for a file directly
            // under root both are Unknown.
            String artist = n > 2 ? rel.getName(n - 3).toString() : "Unknown";
            String album = n > 1 ? rel.getName(n - 2).toString() : "Unknown";
            int ms = 180_000;
            if (name.toLowerCase().endsWith(".wav")) {
                AudioFileFormat f = AudioSystem.getAudioFileFormat(p.toFile());
                // The long keeps frames * 1000 from overflowing an int; for example, 441000 frames
                // at 44100 frames/s gives 10000 ms.
                ms = (int) (f.getFrameLength() * 1000L / f.getFormat().getFrameRate());
            }
            TestTracks.list(file, title, artist, album, ms);
            System.out.println("music: " + file + " (" + title + ", " + artist + ", " + album + ", " + ms + " ms)");
        }
    }

    /** Runs the main looper and the services started meanwhile, as the system would. */
    private void idle() throws Exception {
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Drains every start, including those made by a service while it handles its own start.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            // Flags 0, start id 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Goes on to the activity the current one started, as the system would. */
    private Activity follow(Activity activity) throws Exception {
        // Services and posted work run first, since they may be what starts the next activity.
        idle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // An intent with no component (an implicit one) is not followed, and the current activity
        // is kept.
        while (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("started: " + cls.getName());
                activity = Robolectric.buildActivity(cls, next).setup().get();
                idle();
            } catch (ClassNotFoundException e) {
                break;
            }
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * Depth-first, children in order, so the first match wins; a view that is not VISIBLE hides
     * its whole subtree. Text must match exactly, including case.
     */
    private View find(View v, String key, Activity a) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) return v;
        if (v.getId() != View.NO_ID && key.equals(idName(v, a))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key, a);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Generated ids have no entry name and throw, a RuntimeException; "" never matches, since
     * empty click keys are skipped.
     */
    private String idName(View v, Activity a) {
        try {
            return a.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void print(View v) {
        // The root has no View parent, so it is checked against its own bounds.
        View p = v.getParent() instanceof View ? (View) v.getParent() : v;
        // only what is on the screen, not a pager's pages beside it
        if (v.getVisibility() != View.VISIBLE || v.getRight() <= p.getScrollX() || v.getLeft() >= p.getScrollX() + p.getWidth()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
