/*
 * Provides typed accessors over one preference store named "music_preference", reached through a
 * lazily created singleton. Each setting pairs a key, often from a small private key method, with
 * a getter that supplies the default used while the key is absent. On each process's first access,
 * a fixed list of keys is removed and an install version is recorded if none is stored.
 * getQueueForSearching later reads that version to pick its default. Sort, reverse, view-mode and
 * shuffle settings are stored per list id, and selection screens share single sort keys.
 */
package app.core;

import prefs.BasePreferences;

import util.BuildUtil;

public class MusicPreferences extends BasePreferences {
    private static MusicPreferences instance;
    /**
     * Removed by initDefaults whenever the singleton is created, so anything stored under these
     * keys is cleared on the next process start.
     */
    private static final String[] preferenceKeys = {
            "preference_music_set",
            "preference_music_id",
            "preference_sleep_time",
            "preference_sleep_end_time",
            "pref_show_lyric",
            "preference_widget2x2",
            "preference_widget4x1",
            "preference_widget4x1White",
            "pref_sort_recent_add_style",
            "preference_open_count",
            "preference_desk_lrc_is_preset_type",
            "preference_tab_index",
            "preference_gide_anim"
    };

    private MusicPreferences() {
        // All accessors read and write the store named here through BasePreferences.
        super("music_preference");
    }

    private void initDefaults() {
        removeKeys(preferenceKeys);
        // Written only when absent, so the first recorded install version is kept.
        // getInstallVersion falls back to 100 only if this write never happened.
        if (!contains("install_version")) {
            putInt("install_version", 735);
        }
    }

    public static MusicPreferences getInstance() {
        // Double-checked creation. initDefaults runs once, inside the lock, straight after
        // construction.
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    instance = new MusicPreferences();
                    instance.initDefaults();
                }
            }
        }
        return instance;
    }

    public boolean isTrackClickOperation() {
        // Reads the key returned by the public getTrackClickOperationKey and is off by default.
        return getBoolean(getTrackClickOperationKey(), false);
    }

    public boolean isFirstStart() {
        // Defaults to true, so a fresh store counts as a first start until setFirstStart(false) is
        // saved.
        return getBoolean(firstStartKey(), true);
    }

    private String firstStartKey() {
        return "preference_first_start";
    }

    public void setFirstStart(boolean firstStart) {
        putBoolean(firstStartKey(), firstStart);
    }

    private String artistSortStyleKey() {
        return "pref_artist_sort_style";
    }

    public String getArtistSortStyle() {
        // Artist and album sort styles default to "artist" and "album" when nothing is stored.
        return getString(artistSortStyleKey(), "artist");
    }

    public void setArtistSortStyle(String artistSortStyle) {
        putString(artistSortStyleKey(), artistSortStyle);
    }

    private String albumSortStyleKey() {
        return "pref_album_sort_style";
    }

    public String getAlbumSortStyle() {
        return getString(albumSortStyleKey(), "album");
    }

    public void setAlbumSortStyle(String albumSortStyle) {
        putString(albumSortStyleKey(), albumSortStyle);
    }

    private String folderSortStyleKey() {
        return "pref_folder_sort_style";
    }

    private String selectFolderSortStyleKey() {
        return "pref_select_folder_sort_style";
    }

    public String getFolderSortStyle(boolean select) {
        // Selection screens and the normal folder list keep separate sort styles, both defaulting
        // to "name".
        return select ? getString(selectFolderSortStyleKey(), "name") : getString(folderSortStyleKey(), "name");
    }

    public void setFolderSortStyle(String folderSortStyle, boolean select) {
        putString(select ? selectFolderSortStyleKey() : folderSortStyleKey(), folderSortStyle);
    }

    private String sortStyleKey(int sortId, boolean select) {
        // Selection screens share one key for every sortId, while normal lists get one key per id.
        // For example, sortId -3 gives "pref_sort_style-3".
        return select ? "pref_music_select_sort_style" : "pref_sort_style" + sortId;
    }

    public String getSortStyle(int sortId) {
        return getSortStyleOrDefault(sortId, false);
    }

    public String getSortStyleOrDefault(int sortId, boolean select) {
        // The default chain is used only when the per-id key is missing. It tries the stored
        // recent-add style for sortId -3, then a stored global "pref_sort_style". After that, -5
        // gets "track", -3 keeps "date" and any other id gets "title". For example, sortId 7 with
        // nothing stored ends at "title".
        String defValue = "date";
        if (sortId == -3 && contains("pref_sort_recent_add_style")) {
            defValue = getString("pref_sort_recent_add_style", "date");
        } else if (contains("pref_sort_style")) {
            defValue = getString("pref_sort_style", "title");
        } else if (sortId == -5) {
            defValue = "track";
        } else if (sortId != -3) {
            defValue = "title";
        }
        // The select flag only changes which key is read. The default chain above ignores it.
        return getString(sortStyleKey(sortId, select), defValue);
    }

    public void setSortStyle(int sortId, String sortStyle) {
        setSortStyleFor(sortId, sortStyle, false);
    }

    public void setSortStyleFor(int sortId, String sortStyle, boolean select) {
        putString(sortStyleKey(sortId, select), sortStyle);
    }

    private String folderSortReverseKey(boolean select) {
        return select ? "pref_select_folder_sort_reverse" : "pref_folder_sort_reverse";
    }

    public boolean isFolderSortReverse() {
        return isFolderSortReverseFor(false);
    }

    public boolean isFolderSortReverseFor(boolean select) {
        return getBoolean(folderSortReverseKey(select), false);
    }

    public void setFolderSortReverse(boolean reverse, boolean select) {
        putBoolean(folderSortReverseKey(select), reverse);
    }

    private String sortReverseKey(int sortId, boolean select) {
        return select ? "pref_select_sort_reverse" : "pref_sort_reverse" + sortId;
    }

    public boolean isSortReverse(int sortId) {
        return isSortReverseOrDefault(sortId, false);
    }

    public boolean isSortReverseOrDefault(int sortId, boolean select) {
        // Same fallback order as the sort style: for -3 a stored recent-add reverse flag, then a
        // stored global reverse flag, else false. For example, sortId -3 with neither key stored
        // reads as not reversed.
        boolean defValue = false;
        if (sortId == -3 && contains("pref_sort_recent_add_reverse")) {
            defValue = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (contains("pref_sort_reverse")) {
            defValue = getBoolean("pref_sort_reverse", false);
        }
        return getBoolean(sortReverseKey(sortId, select), defValue);
    }

    public void setSortReverse(int sortId, boolean reverse, boolean select) {
        putBoolean(sortReverseKey(sortId, select), reverse);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(artistSortReverseKey(), false);
    }

    private String artistSortReverseKey() {
        return "pref_artist_sort_reverse";
    }

    public void setArtistSortReverse(boolean artistSortReverse) {
        putBoolean(artistSortReverseKey(), artistSortReverse);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(albumSortReverseKey(), false);
    }

    private String albumSortReverseKey() {
        return "pref_album_sort_reverse";
    }

    public void setAlbumSortReverse(boolean albumSortReverse) {
        putBoolean(albumSortReverseKey(), albumSortReverse);
    }

    public int getTabId() {
        // The tab id defaults to 1 when none is stored.
        return getInt(tabIdKey(), 1);
    }

    private String tabIdKey() {
        return "preference_tab_id";
    }

    public void setTabId(int tabId) {
        putInt(tabIdKey(), tabId);
    }

    public String getTab() {
        // Returns null when no tab name has been saved.
        return getString(tabKey(), null);
    }

    private String tabKey() {
        return "preference_tab";
    }

    public void setTab(String tab) {
        putString(tabKey(), tab);
    }

    private String volumeFadeKey() {
        return "preference_volume_fade";
    }

    public boolean isVolumeFade() {
        return getBoolean(volumeFadeKey(), false);
    }

    public void setVolumeFade(boolean fade) {
        putBoolean(volumeFadeKey(), fade);
    }

    private String guideKey(int id) {
        // Keys are built per guide id, so id 3 becomes "preference_gide_3".
        return "preference_gide_" + id;
    }

    public boolean isGuideShown(int id) {
        // An id with nothing stored reads as true.
        return getBoolean(guideKey(id), true);
    }

    public void setGuideShown(int id, boolean shown) {
        putBoolean(guideKey(id), shown);
    }

    public int getLyricColor() {
        return getInt(lyricColorKey(), -9371);
    }

    private String lyricColorKey() {
        return "preference_lyric_color";
    }

    public int getLyricTextSize() {
        return getInt(lyricTextSizeKey(), 16);
    }

    private String lyricTextSizeKey() {
        return "preference_lyric_text_size";
    }

    public void setLyricTextSize(int size) {
        putInt(lyricTextSizeKey(), size);
    }

    public void setLyricColor(int color) {
        putInt(lyricColorKey(), color);
    }

    private String maxPlaylistTimeKey() {
        return "preference_max_playlist_time";
    }

    public long getMaxPlaylistTime() {
        // Zero when nothing has been stored.
        return getLong(maxPlaylistTimeKey(), 0);
    }

    public void setMaxPlaylistTime(long maxPlaylistTime) {
        putLong(maxPlaylistTimeKey(), maxPlaylistTime);
    }

    public int getViewAs(int sortId) {
        // View mode per list id, 0 by default. getSetViewType reads the same value.
        return getInt(viewAsKey(sortId), 0);
    }

    private String viewAsKey(int sortId) {
        return "preference_view_as" + sortId;
    }

    public void setViewAs(int sortId, int viewAs) {
        putInt(viewAsKey(sortId), viewAs);
    }

    public int getLockTimeFormat() {
        return getInt(lockTimeFormatKey(), 2);
    }

    private String lockTimeFormatKey() {
        return "preference_lock_time_format";
    }

    public void setLockTimeFormat(int format) {
        putInt(lockTimeFormatKey(), format);
    }

    private String lockScreenKey() {
        return "preference_lock_screen";
    }

    public boolean isLockScreen() {
        // The default depends on the device. The lock screen starts off when BuildUtil reports a
        // special device and on otherwise.
        return getBoolean(lockScreenKey(), !BuildUtil.isSpecialDevice());
    }

    public void setLockScreen(boolean lockScreen) {
        putBoolean(lockScreenKey(), lockScreen);
    }

    private String playModeKey() {
        return "preference_play_mode";
    }

    public int getPlayMode() {
        // Play mode defaults to 1 when nothing is stored.
        return getInt(playModeKey(), 1);
    }

    public void setPlayMode(int playMode) {
        putInt(playModeKey(), playMode);
    }

    public void setShowDesktopLyrics(boolean value) {
        putBoolean(showDesktopLyricsKey(), value);
    }

    private String showDesktopLyricsKey() {
        return "show_desktop_lyrics";
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(showDesktopLyricsKey(), false);
    }

    private String deskLrcLockKey() {
        return "preference_desk_lrc_lock";
    }

    public boolean isDeskLrcLock() {
        return getBoolean(deskLrcLockKey(), false);
    }

    public void setDeskLrcLock(boolean lock) {
        putBoolean(deskLrcLockKey(), lock);
    }

    private String deskLrcPositionKey() {
        return "desk_lrc_position";
    }

    public int getDeskLrcPosition(int def) {
        // The caller supplies the value returned while no position is stored.
        return getInt(deskLrcPositionKey(), def);
    }

    public void setDeskLrcPosition(int position) {
        putInt(deskLrcPositionKey(), position);
    }

    private String deskLrcAlphaKey() {
        return "preference_desk_lrc_alpha";
    }

    public float getDeskLrcAlpha() {
        // Opacity defaults to 1f, fully opaque, when nothing is stored.
        return getFloat(deskLrcAlphaKey(), 1f);
    }

    public void setDeskLrcAlpha(float alpha) {
        putFloat(deskLrcAlphaKey(), alpha);
    }

    private String deskLrcCurrentColorKey() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    public int getDeskLrcCustomCurrentColor() {
        return getInt(deskLrcCurrentColorKey(), 0);
    }

    public void setDeskLrcCustomCurrentColor(int color) {
        putInt(deskLrcCurrentColorKey(), color);
    }

    private String deskLrcNormalColorKey() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    public int getDeskLrcCustomNormalColor() {
        return getInt(deskLrcNormalColorKey(), 0);
    }

    public void setDeskLrcCustomNormalColor(int color) {
        putInt(deskLrcNormalColorKey(), color);
    }

    private String deskLrcPresetColorKey() {
        return "preference_desk_lrc_preset_color_position";
    }

    public int getDeskLrcPresetColor() {
        return getInt(deskLrcPresetColorKey(), 0);
    }

    public void setDeskLrcPresetColor(int presetColor) {
        putInt(deskLrcPresetColorKey(), presetColor);
    }

    private String deskLrcSizeKey() {
        return "preference_desk_lrc_size";
    }

    public int getDeskLrcSize() {
        // Desktop lyric size defaults to 16, the same default as the in-app lyric text size.
        return getInt(deskLrcSizeKey(), 16);
    }

    public void setDeskLrcSize(int size) {
        putInt(deskLrcSizeKey(), size);
    }

    public int getQueueForSearching() {
        // Defaults to 1 when the install version exceeds 630 and to 0 otherwise. A store where
        // initDefaults recorded 735 gets 1, while one holding 600 gets 0.
        return getInt("queue_for_searching", getInstallVersion() > 630 ? 1 : 0);
    }

    private String playSpeedKey() {
        return "preference_play_speed";
    }

    public float getPlaySpeed() {
        // Speed and pitch both default to 1f. setSpeed and setPitch forward to these setters.
        return getFloat(playSpeedKey(), 1f);
    }

    public void setPlaySpeed(float speed) {
        putFloat(playSpeedKey(), speed);
    }

    /**
     * setShowShuffleButtonDefault writes this global key, while isShowShuffleButton reads only the
     * per-id keys built by showShuffleButtonKeyFor.
     */
    public String showShuffleButtonKey() {
        return "preference_show_shuffle_button";
    }

    public void setShowShuffleButtonDefault(boolean show) {
        putBoolean(showShuffleButtonKey(), show);
    }

    public String showShuffleButtonKeyFor(int sortId) {
        return "preference_show_shuffle_button_" + sortId;
    }

    public boolean isShowShuffleButton(int sortId) {
        // Per-id shuffle button visibility, true by default.
        return getBoolean(showShuffleButtonKeyFor(sortId), true);
    }

    public void setShowShuffleButtonAt(int sortId, boolean show) {
        putBoolean(showShuffleButtonKeyFor(sortId), show);
    }

    private String playPitchKey() {
        return "preference_play_pitch";
    }

    public float getPlayPitch() {
        return getFloat(playPitchKey(), 1f);
    }

    public void setPlayPitch(float pitch) {
        putFloat(playPitchKey(), pitch);
    }

    private String musicProgressKey() {
        return "preference_music_progress";
    }

    public int[] getMusicProgress() {
        // Stored as "position&duration". With nothing stored, or a value that does not split into
        // exactly two parts, the result stays {-1, 0}. For example, "1500&200000" gives {1500,
        // 200000}. A non-numeric part makes Integer.parseInt throw NumberFormatException.
        String progress = getString(musicProgressKey(), null);
        int[] ret = new int[]{-1, 0};
        if (progress != null) {
            String[] result = progress.split("&");
            if (result.length == 2) {
                ret[0] = Integer.parseInt(result[0]);
                ret[1] = Integer.parseInt(result[1]);
            }
        }
        return ret;
    }

    public void setMusicProgress(int position, int duration) {
        // Written in the exact format getMusicProgress parses.
        putString(musicProgressKey(), position + "&" + duration);
    }

    private String playlistAddPositionKey() {
        return "preference_playlist_add_position";
    }

    public int getPlaylistAddPosition() {
        return getInt(playlistAddPositionKey(), 0);
    }

    public void setPlaylistAddPosition(int position) {
        putInt(playlistAddPositionKey(), position);
    }

    public int getInstallVersion() {
        // Returns 100 only when initDefaults has not written install_version.
        return getInt("install_version", 100);
    }

    public int getDefaultFlag() {
        // Always returns 0 and reads no preference.
        return 0;
    }

    private String shakeLevelKey() {
        return "preference_shake_level";
    }

    public float getShakeLevel() {
        // Shake level defaults to 0.5f.
        return getFloat(shakeLevelKey(), 0.5f);
    }

    public void setShakeLevel(float level) {
        putFloat(shakeLevelKey(), level);
    }

    private String shakeChangeMusicKey() {
        return "preference_shake_change_music";
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(shakeChangeMusicKey(), false);
    }

    private String afterTimerOperationKey() {
        return "preference_after_timer_operation";
    }

    public int getAfterTimerOperation() {
        // Defaults to 1. getSleepEndMode returns this same value.
        return getInt(afterTimerOperationKey(), 1);
    }

    public void setAfterTimerOperation(int afterTimerOperation) {
        putInt(afterTimerOperationKey(), afterTimerOperation);
    }

    private String timerAfterPlayKey() {
        return "preference_timer_after_play";
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(timerAfterPlayKey(), false);
    }

    public void setTimerAfterPlay(boolean timerAfterPlay) {
        putBoolean(timerAfterPlayKey(), timerAfterPlay);
    }

    private String slidingSwitchKey() {
        return "preference_sliding_switch";
    }

    public boolean isSlidingSwitch() {
        // Sliding switch is on by default.
        return getBoolean(slidingSwitchKey(), true);
    }

    public void setSlidingSwitch(boolean slidingSwitch) {
        putBoolean(slidingSwitchKey(), slidingSwitch);
    }

    public void setDriveWarning(boolean on) {
        putBoolean(driveWarningKey(), on);
    }

    private String driveWarningKey() {
        return "preference_drive_warning";
    }

    public boolean isDriveWarning() {
        // Drive warning is on by default.
        return getBoolean(driveWarningKey(), true);
    }

    private String clickAddQueueKey() {
        return "preference_click_add_queue";
    }

    public boolean isClickAddQueue() {
        return getBoolean(clickAddQueueKey(), false);
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    private String bluetoothAutoStartKey() {
        return "preference_bluetooth_auto_start";
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(bluetoothAutoStartKey(), false);
    }

    private String bluetoothAutoStopKey() {
        return "preference_bluetooth_auto_stop";
    }

    public boolean isBluetoothAutoStop() {
        // Bluetooth auto-stop defaults to true, while auto-start defaults to false.
        return getBoolean(bluetoothAutoStopKey(), true);
    }

    public boolean isLockPermission() {
        return getBoolean("preference_lock_permission", true);
    }

    public void setLockPermission(boolean show) {
        putBoolean("preference_lock_permission", show);
    }

    public boolean isShortcutPermission() {
        return getBoolean("preference_shortcut_permission", true);
    }

    public void setShortcutPermission(boolean show) {
        putBoolean("preference_shortcut_permission", show);
    }

    private String headsetOutStopKey() {
        return "preference_headset_out_stop";
    }

    public boolean isHeadsetOutStop() {
        // Stopping on headset removal and allowing headset controls default to true. Playing on
        // headset insertion defaults to false.
        return getBoolean(headsetOutStopKey(), true);
    }

    private String headsetControlAllowKey() {
        return "preference_headset_control_allow";
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(headsetControlAllowKey(), true);
    }

    private String headsetInPlayKey() {
        return "preference_headset_in_play";
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(headsetInPlayKey(), false);
    }

    private String ignore50KKey() {
        return "pref_ignore_50K_music";
    }

    public boolean isIgnore50K() {
        // The 50K filter defaults to true, while the 60-second and ringtone filters below default
        // to false.
        return getBoolean(ignore50KKey(), true);
    }

    public void setIgnore50K(boolean value) {
        putBoolean(ignore50KKey(), value);
    }

    private String ignore60SecondsKey() {
        return "pref_ignore_60seconds_music";
    }

    public boolean isIgnore60Seconds() {
        return getBoolean(ignore60SecondsKey(), false);
    }

    public void setIgnore60Seconds(boolean value) {
        putBoolean(ignore60SecondsKey(), value);
    }

    private String ignoreRingtoneKey() {
        return "pref_ignore_rington";
    }

    public boolean isIgnoreRingtone() {
        return getBoolean(ignoreRingtoneKey(), false);
    }

    public void setIgnoreRingtone(boolean value) {
        putBoolean(ignoreRingtoneKey(), value);
    }

    private String excludeMusicDurationKey() {
        return "pref_exclude_music_duration";
    }

    public int getExcludeMusicDuration() {
        // The default is 60 * 1000 = 60000 when nothing is stored.
        return getInt(excludeMusicDurationKey(), 60 * 1000);
    }

    public void setExcludeMusicDuration(int excludeMusicDuration) {
        putInt(excludeMusicDurationKey(), excludeMusicDuration);
    }

    private String excludeMusicSizeKey() {
        return "pref_exclude_music_size";
    }

    public int getExcludeMusicSize() {
        // The default is 50 * 1024 = 51200 when nothing is stored.
        return getInt(excludeMusicSizeKey(), 50 * 1024);
    }

    public void setExcludeMusicSize(int excludeMusicSize) {
        putInt(excludeMusicSizeKey(), excludeMusicSize);
    }

    public boolean isThemeDialog() {
        return getBoolean(themeDialogKey(), true);
    }

    private String themeDialogKey() {
        return "theme_dialog";
    }

    public void setThemeDialog(boolean bool) {
        putBoolean(themeDialogKey(), bool);
    }

    public boolean isUseEnglish() {
        return getBoolean("preference_use_english", false);
    }

    public void resetSortSettings(int sortId) {
        // Clears both the per-id keys and the shared selection keys. Resetting one list therefore
        // also resets the sort style and order of every selection screen.
        removeKeys(
                sortStyleKey(sortId, true),
                sortStyleKey(sortId, false),
                sortReverseKey(sortId, true),
                sortReverseKey(sortId, false)
        );
    }

    public String getTrackClickOperationKey() {
        return "preference_track_click_operation";
    }

    public String getMusicSortType(int sortId) {
        // Alias of getSortStyle, so it reads with select false and uses the same default chain.
        return getSortStyle(sortId);
    }

    public int getSetViewType(int sortId) {
        return getViewAs(sortId);
    }

    public int getSleepEndMode() {
        return getAfterTimerOperation();
    }

    public void setSpeed(float speed) {
        setPlaySpeed(speed);
    }

    public void setPitch(float pitch) {
        setPlayPitch(pitch);
    }
}
