/*
 * Robolectric tests, drawing with native graphics, that drive the theme screens by clicks and
 * check three things: the current theme held by ThemeManager, the saved theme read back through a
 * fresh CustomColorThemeFactory, and pixels drawn into bitmaps. A test builds one activity, then
 * reaches each following screen with next(), which takes the intent the previous activity started
 * and builds that activity from it. Background work is awaited with TestTracks.waitFor, which
 * idles the main looper until a condition holds. tile() and group() find a theme tile by pager
 * page and index once the groups are loaded. crop() plays the system's part by running
 * CropActivity and handing its result back.
 */
package com.eliferun.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.crop.CropActivity;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityThemeEdit;
import com.prisario.music.activity.ActivityThemeSelect;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.view.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.theme3.CustomColorThemeFactory;
import app.theme3.DarkTheme;
import app.theme3.PictureColorTheme;
import group.ThemeGroup;
import skin.OverlayDrawable;
import standin.ArtworkServer;
import theme.ThemeManager;
import ui.adapter.BaseItemAdapter;
import ui.adapter.ThemePagerAdapter;

/** Themes and skins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest extends AppTest {
    /**
     * Artwork host, started only by the web-skin test; it stays null in every other test, so
     * stopServer has nothing to stop.
     */
    private ArtworkServer server;

    /**
     * Runs after every test, failing ones included, so the artwork.server property set by the
     * web-skin test does not carry into later tests in the same JVM.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("artwork.server");
    }

    /**
     * Applies tile 1 of page 1 from the main screen's skin entry and checks four things: the theme
     * picture, the repaint of the already-open main screen, that the preview screen closed, and
     * that a fresh factory reads the choice back.
     */
    @Test
    public void aSkinPickedOnTheThemeScreenRepaintsTheOpenScreensAndStaysAfterARestart() {
        MainActivity main = startMain();
        // Sampled before the change, so the later comparison proves the open main screen was
        // repainted.
        int before = pixel(main.findViewById(R.id.main_sliding_up_panel).getBackground());
        main.findViewById(R.id.slidingmenu_skin).performClick();
        ActivityTheme themes = next(main, ActivityTheme.class);
        tile(themes, 1, 1).performClick();
        ActivityThemeSelect select = next(themes, ActivityThemeSelect.class);
        select.findViewById(R.id.use_theme).performClick();
        // Applying can finish after the click; waitFor keeps idling the main looper until the
        // current theme reports bg_002, and fails after 10 s.
        TestTracks.waitFor(() -> "skin/res/bg_002.webp".equals(current().getPicturePath()));

        assertEquals(0xFF8F3A5F, current().getBitmap().getPixel(0, 0));
        int after = pixel(main.findViewById(R.id.main_sliding_up_panel).getBackground());
        assertTrue(before != after);
        // The panel paints the same colour as the theme's activity background, so the main screen
        // took the new theme and did not merely change.
        assertEquals(pixel(current().getActivityBackground()), after);
        assertTrue(select.isFinishing());
        // A new factory reads the stored choice, which is what a restarted app would see.
        PictureColorTheme restarted = (PictureColorTheme) new CustomColorThemeFactory().getCurrentTheme();
        assertEquals("skin/res/bg_002.webp", restarted.getPicturePath());
    }

    /**
     * Page 0 holds a different group from the default theme's; using tile 1 there is expected to
     * apply color_002 instead.
     */
    @Test
    public void aTileOfAnotherGroupThanTheCurrentThemesOpensItsOwnPreview() {
        ActivityTheme themes = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        tile(themes, 0, 1).performClick();
        ActivityThemeSelect select = next(themes, ActivityThemeSelect.class);
        select.findViewById(R.id.use_theme).performClick();
        // The preview screen finishing shows that use_theme has been handled.
        TestTracks.waitFor(() -> select.isFinishing());
        assertEquals("skin/color/color_002.png", current().getPicturePath());
    }

    /**
     * Turns dark mode on from the settings, then off again, checking the open main screen and the
     * stored theme each time.
     */
    @Test
    public void darkModeFromTheSettingsDarkensTheMainScreenAcrossARestart() {
        MainActivity main = startMain();
        main.findViewById(R.id.slidingmenu_setting).performClick();
        ActivitySetting settings = next(main, ActivitySetting.class);
        settings.findViewById(R.id.preference_dark_mode).performClick();
        TestTracks.waitFor(() -> current().isNightTheme());

        Drawable background = main.findViewById(R.id.main_sliding_up_panel).getBackground();
        // The cast itself fails if the panel still has a picture background, so this line checks
        // both the drawable's type and its colour.
        assertEquals(DarkTheme.NIGHT_COLOR, ((ColorDrawable) background).getColor());
        assertTrue(new CustomColorThemeFactory().getCurrentTheme() instanceof DarkTheme);

        settings.findViewById(R.id.preference_dark_mode).performClick();
        TestTracks.waitFor(() -> !current().isNightTheme());
        // Leaving dark mode lands on the default picture bg_001, not on any other picture.
        assertEquals("skin/res/bg_001.webp", current().getPicturePath());
        assertFalse(new CustomColorThemeFactory().getCurrentTheme() instanceof DarkTheme);
    }

    @Test
    public void theAccentColourDialogRecoloursTheThemeAndKeepsTheColour() {
        ActivityTheme themes = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        themes.findViewById(R.id.theme_accent_color).performClick();
        // Lets the dialog fragment attach its view; dialogView only searches fragments whose view
        // exists.
        ShadowLooper.idleMainLooper();
        View grid = dialogView(themes, R.id.accent_color_grid);
        ((android.view.ViewGroup) grid).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();

        int color = CustomColorThemeFactory.PALETTE[2];
        assertEquals(color, current().getThemeColor());
        // The accent swatch is found by its tag anywhere in the window, and its GradientDrawable
        // fill must be the new colour.
        android.widget.ImageView accent = themes.getWindow().getDecorView().findViewWithTag("accentColor");
        assertEquals(color, ((GradientDrawable) accent.getDrawable()).getColor().getDefaultColor());
        assertEquals(color, new CustomColorThemeFactory().getCurrentTheme().getThemeColor());
    }

    @Test
    public void aGalleryPictureCroppedOnTheThemeScreenBecomesAnAppliedSkinThatCanBeDeleted() throws Exception {
        ActivityTheme themes = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        // Tile 0 of page 2 opens a picture chooser for a result instead of a preview screen.
        tile(themes, 2, 0).performClick();
        Intent pick = Shadows.shadowOf(themes).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File picture = picture("Pictures/beach.png", 0xFF20C040);
        // Returns the picture file as the chooser's result, as the system would after the user
        // picks it.
        Shadows.shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(themes);
        // Custom skins are saved under the app's files folder in skin/; the path taking that
        // prefix shows the cropped picture was saved and applied.
        TestTracks.waitFor(() -> current().getPicturePath().startsWith(themes.getFilesDir() + "/skin/"));

        // assertColor allows each channel to differ by up to 5, so small shifts from decoding and
        // scaling still pass.
        assertColor(0xFF20C040, current().getBitmap().getPixel(5, 5));
        // the screen shows the picture under the default darkening, and the editor reads that darkness
        View root = themes.getWindow().getDecorView();
        // Renders the whole window and samples a point 10 px in from the bottom-right corner,
        // where the skin shows.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The expected colour is the same green drawn under an OverlayDrawable with overlay
        // 0x33000000, black at alpha 0x33.
        OverlayDrawable shown = new OverlayDrawable(new ColorDrawable(0xFF20C040));
        shown.setOverlayColor(0x33000000);
        assertColor(pixel(shown), shot.getPixel(root.getWidth() - 10, root.getHeight() - 10));
        themes.findViewById(R.id.theme_edit).performClick();
        // The editor's darkness seek bar opens at 0x33 (51), the alpha of that overlay.
        assertEquals(0x33, ((SeekBar) next(themes, ActivityThemeEdit.class).findViewById(R.id.image_edit_alpha)).getProgress());
        ThemeGroup custom = group(themes, 2);
        // Page 2 holds the tile that opens the chooser plus the new skin, so two items, with the
        // skin at index 1.
        assertEquals(2, custom.getThemes().size());
        assertEquals(current().getPicturePath(), custom.getThemes().get(1).getPicturePath());
        List<?> saved = new CustomColorThemeFactory().loadSavedThemes();
        // Exactly one theme is saved.
        assertEquals(1, saved.size());
        // The stored current theme is not the default one.
        assertFalse(new CustomColorThemeFactory().getCurrentTheme().isDefault());

        // A long click on the new skin opens a dialog; its delete button removes the skin, which
        // returns the theme to bg_001 and empties the saved list.
        tile(themes, 2, 1).performLongClick();
        ShadowLooper.idleMainLooper();
        dialogView(themes, R.id.skin_delete).performClick();
        TestTracks.waitFor(() -> "skin/res/bg_001.webp".equals(current().getPicturePath()));
        assertEquals(1, custom.getThemes().size());
        assertEquals(0, new CustomColorThemeFactory().loadSavedThemes().size());
    }

    @Test
    public void theEditorsBlurIsAppliedToTheThemePictureWhenSaved() {
        ActivityTheme themes = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        // Width taken before editing, so the smaller saved bitmap can be compared against it.
        int fullWidth = current().getBitmap().getWidth();
        themes.findViewById(R.id.theme_edit).performClick();
        ActivityThemeEdit edit = next(themes, ActivityThemeEdit.class);
        SeekBar blur = edit.findViewById(R.id.image_edit_blur);
        // A touch 1 px from the right end moves the blur bar to its maximum, which the next line
        // shows is 50.
        touch(blur, blur.getWidth() - 1);
        assertEquals(50, blur.getProgress());
        SeekBar overlay = edit.findViewById(R.id.image_edit_alpha);
        // The darkness bar at its maximum gives the overlay 0xFF000000, fully opaque black.
        touch(overlay, overlay.getWidth() - 1);
        edit.findViewById(R.id.crop_image_save).performClick();
        TestTracks.waitFor(() -> current().getBlurRadius() == 50);

        // The blurred picture is stored smaller than the original, so the width shows the blur
        // reached the saved bitmap.
        assertTrue(current().getBitmap().getWidth() < fullWidth);
        assertEquals(0xFF000000, current().getOverlayColor());
        PictureColorTheme restarted = (PictureColorTheme) new CustomColorThemeFactory().getCurrentTheme();
        assertEquals(50, restarted.getBlurRadius());
        assertEquals(0xFF000000, restarted.getOverlayColor());
    }

    /**
     * Changes the picture twice from the editor; only the second picture stays saved, and the
     * first picture's file is deleted.
     */
    @Test
    public void aPictureChangedInTheEditorJoinsMyPicturesAndReplacesTheEditedOne() throws Exception {
        ActivityTheme themes = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        String first = changePicture(themes, 0xFFC02020);
        assertEquals(1, new CustomColorThemeFactory().loadSavedThemes().size());

        String second = changePicture(themes, 0xFF2020C0);
        List<?> saved = new CustomColorThemeFactory().loadSavedThemes();
        assertEquals(1, saved.size());
        assertEquals(second, ((PictureColorTheme) saved.get(0)).getPicturePath());
        assertFalse(new File(first).exists());
        assertColor(0xFF2020C0, current().getBitmap().getPixel(5, 5));
    }

    /** In the editor, picks and crops a picture of the colour, sees it, saves; the theme picture's path. */
    private static String changePicture(ActivityTheme themes, int color) throws Exception {
        // The file is named after the colour in hex, so each call writes its own file; 0xFFC02020
        // gives Pictures/ffc02020.png.
        File picture = picture("Pictures/" + Integer.toHexString(color) + ".png", color);
        // The path before saving, used below to see when the save has landed.
        String before = current().getPicturePath();
        themes.findViewById(R.id.theme_edit).performClick();
        ActivityThemeEdit edit = next(themes, ActivityThemeEdit.class);
        edit.findViewById(R.id.image_edit_change_picture).performClick();
        Intent pick = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(edit);
        // the preview shows the picture under the default overlay
        OverlayDrawable shown = new OverlayDrawable(new ColorDrawable(color));
        shown.setOverlayColor(0x33000000);
        View preview = edit.findViewById(R.id.scale_relative_layout);
        // The preview is compared with close() and awaited, since the picked picture reaches the
        // preview only after the crop result is handled.
        TestTracks.waitFor(() -> close(pixel(shown), pixel(preview.getBackground())));
        edit.findViewById(R.id.crop_image_save).performClick();
        // Waits until the current picture path differs from the one held before the edit.
        TestTracks.waitFor(() -> !before.equals(current().getPicturePath()));
        assertTrue(current().getPicturePath().startsWith(themes.getFilesDir() + "/skin/"));
        return current().getPicturePath();
    }

    @Test
    public void aWebSkinIsDownloadedFromTheThemeHostBeforeItCanBeUsed() throws Exception {
        // Puts a one-colour JPEG-named picture in cache/host, which the ArtworkServer serves; its
        // URL reaches the app through the artwork.server property.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "host");
        picture(folder, "bg_web_001.jpg", 0xFF1060D0);
        server = new ArtworkServer(folder, 0);
        server.start();
        System.setProperty("artwork.server", server.getUrl());
        ActivityTheme themes = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        // Tile 3 of page 1 is expected to be a web skin whose file the host holds.
        tile(themes, 1, 3).performClick();
        ActivityThemeSelect select = next(themes, ActivityThemeSelect.class);
        ViewFlipper flipper = select.findViewById(R.id.view_flipper);
        // Child 2 of the flipper is shown while the skin is not downloaded; after a download it
        // returns to child 0.
        assertEquals(2, flipper.getDisplayedChild());
        select.findViewById(R.id.download_text_view).performClick();
        TestTracks.waitFor(() -> flipper.getDisplayedChild() == 0);
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.use_theme).performClick();
        // A downloaded skin keeps the host URL as its picture path.
        TestTracks.waitFor(() -> current().getPicturePath().startsWith(server.getUrl()));
        assertColor(0xFF1060D0, current().getBitmap().getPixel(5, 5));

        // the next one is not on the host: the download fails and can be tried again
        ActivityThemeSelect other = next(themes, ActivityThemeSelect.class, tile(themes, 1, 4));
        other.findViewById(R.id.download_text_view).performClick();
        TestTracks.waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the screen stays on the download child and the button shows "Download"
        // again, ready for another try.
        assertEquals(2, ((ViewFlipper) other.findViewById(R.id.view_flipper)).getDisplayedChild());
        assertEquals("Download", ((TextView) other.findViewById(R.id.download_text_view)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity startMain() {
        // The library is filled and READ_MEDIA_AUDIO granted before the main screen is built, so
        // it opens with tracks; the idle runs what it posted.
        TestTracks.addThreeAndScan();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Every theme this test reads is cast to PictureColorTheme; a current theme of another class
     * throws ClassCastException.
     */
    private static PictureColorTheme current() {
        return (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
    }

    /** The group on page position of the theme screen, once the groups are loaded. */
    private static ThemeGroup group(ActivityTheme themes, int position) {
        ViewPager pager = themes.findViewById(R.id.view_pager);
        // The pager is used only after all 3 groups are loaded.
        TestTracks.waitFor(() -> pager.getAdapter().getCount() == 3);
        return (ThemeGroup) ((ThemePagerAdapter) pager.getAdapter()).getThemes().get(position);
    }

    /** The picture of tile index on page position of the theme screen. */
    private static View tile(ActivityTheme themes, int position, int index) {
        // The page is found by the identity of this list, not by its position.
        List<?> items = group(themes, position).getThemes();
        ViewPager pager = themes.findViewById(R.id.view_pager);
        // Jumps without a smooth scroll, so one idle lays the page out.
        pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        // The pager's children are not in position order, so each page's adapter source list is
        // compared by reference with the group's list.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            if (((BaseItemAdapter) page.getAdapter()).getSourceList() == items) {
                // Scrolls first, because findViewHolderForAdapterPosition returns null for an item
                // that is not laid out.
                page.scrollToPosition(index);
                ShadowLooper.idleMainLooper();
                View tile = page.findViewHolderForAdapterPosition(index).itemView;
                View image = tile.findViewById(R.id.theme_image);
                // Returns the tile's theme_image when it has one, otherwise the tile itself.
                return image != null ? image : tile;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** A view of the dialog the activity shows. */
    private static View dialogView(FragmentActivity activity, int id) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Searches from the last fragment back, so the newest dialog wins when several are open.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // A dialog fragment whose view is not yet created is skipped.
            if (fragments.get(i) instanceof DialogFragment && fragments.get(i).getView() != null) {
                View view = fragments.get(i).getView().findViewById(id);
                if (view != null) return view;
            }
        }
        throw new AssertionError("no dialog view");
    }

    /** Runs the crop screen the activity started and hands its result back. */
    static void crop(Activity from) {
        // peek leaves the intent in place, so the get on the next line still takes it.
        TestTracks.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = Shadows.shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), started.intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        android.widget.ImageView image = crop.findViewById(R.id.crop_image_view);
        // Done is clicked only after the crop view has its picture.
        TestTracks.waitFor(() -> image.getDrawable() != null);
        crop.findViewById(R.id.crop_done).performClick();
        TestTracks.waitFor(crop::isFinishing);
        // Hands back the crop screen's result code and data under its starting intent, so the
        // result goes to the request that started it.
        Shadows.shadowOf(from).receiveResult(started.intent, Shadows.shadowOf(crop).getResultCode(),
                Shadows.shadowOf(crop).getResultIntent());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return next(from, type, null);
    }

    /** Clicks click (when given), then starts the activity the given one started, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type, View click) {
        // Clicks, then idles so a start posted to the looper is recorded; getNextStartedActivity
        // takes one intent, so each call moves one screen on.
        if (click != null) click.performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the intent, so the new screen gets the extras the previous one sent.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void touch(View view, float x) {
        long now = System.currentTimeMillis();
        // A press and release at x, halfway down the view, 10 ms apart; the idle after them lets
        // posted listeners run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The colour a drawable paints in the middle of a 20x20 square. */
    private static int pixel(Drawable drawable) {
        // Draws the drawable into a 20x20 bitmap and reads the centre pixel (10, 10); setBounds
        // leaves the drawable with these 20x20 bounds.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    /** The colour of a picture file near its top left corner. */
    static int color(String path) throws Exception {
        // Reads pixel (2, 2); if the file cannot be decoded, decodeStream returns null and this
        // throws NullPointerException.
        return decode(path).getPixel(2, 2);
    }

    static Bitmap decode(String path) throws Exception {
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static void assertColor(int expected, int actual) {
        // The failure message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), close(expected, actual));
    }

    private static boolean close(int expected, int actual) {
        // Alpha is ignored; red, green and blue must each differ by less than 6, so 0xFF20C040 and
        // 0xFF23BE40 match (3, 2, 0).
        return Math.abs(Color.red(expected) - Color.red(actual)) < 6
                && Math.abs(Color.green(expected) - Color.green(actual)) < 6
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 6;
    }

    static File picture(String path, int color) throws Exception {
        // Relative paths such as Pictures/beach.png land on the device storage root.
        return picture(Environment.getExternalStorageDirectory(), path, color);
    }

    /** A 90x160 PNG of one colour. */
    static File picture(File folder, String path, int color) throws Exception {
        File file = new File(folder, path);
        // Creates the folders a path like Pictures/beach.png needs.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 90x160 bitmap erased to one colour and written as PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
