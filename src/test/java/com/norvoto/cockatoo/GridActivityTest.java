/*
 * Exercises the soundboard page in the host's first tab: tapping tiles plays clips, long-pressing
 * opens a menu that saves a clip as ringtone, notification or alarm, and the back key asks before
 * leaving. start() launches Sbtabs and takes the GridActivity that its LocalActivityManager
 * reports as current, and the tests drive that page's grid tiles with clicks and long clicks.
 * Helpers idle the main looper after each action, so posted dialogs, toasts and saves have run
 * before anything is asserted. Saves are checked in four places: the MediaProvider's SQLite table,
 * the copied file, the Settings.System defaults, and the latest toast or dialog.
 */
package com.norvoto.cockatoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import mediastore.MediaProvider;

/** Jobs 3 to 9, each from the started Sbtabs through the GridActivity that its tab hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GridActivityTest {
    /**
     * start() rebuilds these before every test; page is the activity inside the host's tab and
     * grid is its tile view.
     */
    private Sbtabs sbtabs;
    private GridActivity page;
    private GridView grid;

    @Before
    public void start() {
        // Registers a 1000 ms duration and no preparation delay for every clip on board 0 except
        // sound14, so only that clip has no media info and its player cannot be prepared;
        // aClipThatCannotBePreparedPlaysNothing expects this failure at tile 13.
        for (Clip clip : new Soundboard(0).getClips()) {
            if (clip.getResourceId() != R.raw.sound14) {
                ShadowMediaPlayer.addMediaInfo(source(clip.getResourceId()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            }
        }
        // setup() takes the host through create, start and resume, and the host launches the grid
        // page inside its tab.
        sbtabs = Robolectric.buildActivity(Sbtabs.class).setup().get();
        page = (GridActivity) sbtabs.getLocalActivityManager().getCurrentActivity();
        grid = page.findViewById(R.id.grid);
    }

    /** The data source that MediaPlayer.create(context, resId) plays under Robolectric. */
    private static DataSource source(int resId) {
        // This must match exactly the data source that MediaPlayer.create builds, or the media
        // info registered in start() is not found and the data-source check in the first test
        // fails.
        return DataSource.toDataSource("android.resource://com.norvoto.cockatoo/" + resId);
    }

    private MediaPlayer player() {
        // Reads the page's private player by reflection; it is null until a tile has created one.
        return ReflectionHelpers.getField(page, "m_player");
    }

    private void tap(int tile) {
        // getChildAt counts only laid-out children, and on the configured screen all 14 tiles are
        // children.
        grid.getChildAt(tile).performClick();
    }

    /** Long-presses the tile and returns the context menu's list. */
    private ListView openMenu(int tile) {
        grid.getChildAt(tile).performLongClick();
        // Idling lets the posted context menu dialog show, so getLatestAlertDialog returns it
        // rather than an older dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    private void choose(int tile, int itemId) {
        ListView list = openMenu(tile);
        for (int i = 0; i < list.getCount(); i++) {
            // The item is matched by id, not by position, and an id that is not in the menu clicks
            // nothing.
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                // The position is passed again as the row id.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // Runs whatever the menu choice posted: a permission dialog, the save itself, a toast or
        // an error dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int button) {
        // Assumes a dialog is showing; button is one of AlertDialog's BUTTON_POSITIVE,
        // BUTTON_NEGATIVE or BUTTON_NEUTRAL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the media provider's stand-in; without it Robolectric's own fake refuses every save. */
    private void withMediaProvider() {
        // Each call creates a provider with a new, empty in-memory audio table, so row ids restart
        // at 1.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private void grantStorage() {
        // TedPermission's check asks context.checkPermission, which now reports this permission as
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private File saved(int clip) {
        // The clip index is also the tile index; for clip 0 the expected path is the external
        // storage directory, then media/audio/ringtones/, then clip 0's title with .mp3 appended.
        return new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/" + new Soundboard(0).get(clip).getTitle() + ".mp3");
    }

    private String flag(int clip, String column) {
        // The MediaProvider ignores the volume in the uri, so the internal uri finds the row
        // whichever volume the app inserted into; rows are matched by the saved file's absolute
        // path.
        try (Cursor cursor = page.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{column},
                "_data = ?", new String[]{saved(clip).getAbsolutePath()}, null)) {
            // Fails the test if no row was stored for the file.
            assertTrue(cursor.moveToFirst());
            // The flags are INTEGER columns, so they come back as the text "1" or "0".
            return cursor.getString(0);
        }
    }

    private String defaultSound(String setting) {
        // Returns null if the app never wrote this setting.
        return Settings.System.getString(page.getContentResolver(), setting);
    }

    @Test
    public void tapPlaysTheClipAndAnotherTapReleasesTheFirst() {
        tap(0);
        MediaPlayer first = player();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        assertEquals(source(R.raw.sound01), shadowOf(first).getDataSource());

        // A second tap must release the first player, which puts it in END.
        tap(1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = player();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());

        // Advancing 2 s passes the clip's 1000 ms duration, so the second player has finished
        // playing; the next tap must still release it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void aClipThatCannotBePreparedPlaysNothing() {
        // With no player yet, the clip that cannot be prepared leaves the field null.
        tap(13);
        assertNull(player());

        tap(0);
        assertTrue(player().isPlaying());
        // This only checks that the leave dialog still finishes the page after a failed tap that
        // followed a playing clip.
        tap(13);
        back();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
    }

    @Test
    public void longPressOpensTheClipMenu() {
        ListView list = openMenu(2);
        int[] ids = {R.id.menu_ringtone, R.id.menu_notification, R.id.menu_alarm};
        String[] titles = {"Set as ringtone", "Set as notification", "Set as alarm"};
        // The menu holds exactly these three items, in this order.
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            MenuItem item = (MenuItem) list.getItemAtPosition(i);
            assertEquals(ids[i], item.getItemId());
            assertEquals(titles[i], item.getTitle().toString());
        }
    }

    @Test
    public void ringtoneWithoutStoragePermissionIsDenied() {
        // Storage is not granted here, so the permission check fails before anything is copied.
        choose(0, R.id.menu_ringtone);
        // The denied list is printed in ArrayList's bracket format after the message.
        assertEquals("Permission Denied\n[android.permission.WRITE_EXTERNAL_STORAGE]", ShadowToast.getTextOfLatestToast());
        assertFalse(saved(0).exists());
    }

    @Test
    public void ringtoneIsSavedAndBecomesTheDefault() throws Exception {
        withMediaProvider();
        grantStorage();
        choose(0, R.id.menu_ringtone);

        // The saved file must match the raw clip byte for byte.
        try (InputStream in = page.getResources().openRawResource(R.raw.sound01)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved(0).toPath()));
        }
        assertEquals("1", flag(0, MediaStore.Audio.AudioColumns.IS_RINGTONE));
        // A new row gets only the flag of the chosen use; the others are stored as 0.
        assertEquals("0", flag(0, MediaStore.Audio.AudioColumns.IS_ALARM));
        String id = flag(0, MediaStore.Audio.AudioColumns._ID);
        // In a fresh table the first row gets id 1, so the default becomes the internal audio uri
        // followed by /1.
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + id, defaultSound(Settings.System.RINGTONE));
        assertEquals("Ringtone set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationIsSavedWithoutAskingForStorage() {
        withMediaProvider();
        // Storage is never granted in this test, yet the save succeeds, so the notification path
        // does not check that permission.
        choose(1, R.id.menu_notification);
        assertEquals("1", flag(1, MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + flag(1, MediaStore.Audio.AudioColumns._ID),
                defaultSound(Settings.System.NOTIFICATION_SOUND));
        assertEquals("Notification set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmKeepsTheFlagsThatTheClipHad() {
        withMediaProvider();
        // The alarm save also succeeds here without the storage permission.
        choose(2, R.id.menu_alarm);
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + flag(2, MediaStore.Audio.AudioColumns._ID),
                defaultSound(Settings.System.ALARM_ALERT));
        assertEquals("Alarm set successfully", ShadowToast.getTextOfLatestToast());

        grantStorage();
        // Storage is granted only now, because the ringtone path checks it.
        choose(2, R.id.menu_ringtone);
        assertEquals("1", flag(2, MediaStore.Audio.AudioColumns.IS_ALARM));
        // flag() reads the first row for the file, so this passes only if that row carries both
        // the alarm flag and the ringtone flag.
        assertEquals("1", flag(2, MediaStore.Audio.AudioColumns.IS_RINGTONE));
    }

    @Test
    public void settingsNotWritableAsksToAllowOrNot() {
        // Sets the write-settings app op to errored for this app, so system settings are not
        // writable and each choice asks first.
        shadowOf(page.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                page.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Storage is granted so that the ringtone item gets past its permission check and reaches
        // the question.
        grantStorage();
        for (int item : new int[]{R.id.menu_ringtone, R.id.menu_notification, R.id.menu_alarm}) {
            choose(0, item);
            // Allow opens the system screen that grants this package write access to settings.
            click(AlertDialog.BUTTON_POSITIVE);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
            assertEquals("package:com.norvoto.cockatoo", intent.getDataString());

            choose(0, item);
            click(AlertDialog.BUTTON_NEGATIVE);
            // Declining only closes the dialog.
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // None of the six choices copied the file, so the question comes before the copy.
        assertFalse(saved(0).exists());
    }

    @Test
    public void aCopyThatFailsIsReported() throws Exception {
        File ringtones = saved(0).getParentFile();
        // A plain file takes the place of the ringtones directory, so the copy cannot create its
        // target.
        ringtones.getParentFile().mkdirs();
        ringtones.createNewFile();
        // Notification is chosen because it needs no storage grant, so the failing copy is
        // reached.
        choose(0, R.id.menu_notification);
        assertEquals("Could not write to the memory card!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aMediaStoreFailureIsReported() {
        // No MediaProvider is registered in this test.
        choose(0, R.id.menu_alarm);
        assertEquals("Unable to set audio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A media provider whose insert fails by returning no uri. */
    public static class RefusingMediaProvider extends MediaProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The insert fails by returning null rather than by throwing; the test below expects
            // the app to treat this as a failed save.
            return null;
        }
    }

    @Test
    public void anInsertThatReturnsNoUriKeepsTheDefault() {
        Robolectric.setupContentProvider(RefusingMediaProvider.class, "media");
        // This preset default must survive the failed save unchanged.
        Settings.System.putString(page.getContentResolver(), Settings.System.ALARM_ALERT, "content://media/internal/audio/media/7");
        choose(0, R.id.menu_alarm);
        assertEquals("content://media/internal/audio/media/7", defaultSound(Settings.System.ALARM_ALERT));
        assertEquals("Unable to set audio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void back() {
        // The key goes to the host's window, because the page lives inside a tab.
        View window = sbtabs.getWindow().getDecorView();
        // Both the press and the release are sent, because the framework handles back when the key
        // is released.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksBeforeLeaving() {
        tap(0);
        back();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(page.isFinishing());
        // Cancelling leaves the page open and the clip playing.
        assertTrue(player().isPlaying());

        back();
        click(AlertDialog.BUTTON_POSITIVE);
        // Leaving stops the player and does not release it.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player()).getState());
        assertTrue(page.isFinishing());
    }

    @Test
    public void rateAppOpensTheStorePageAndLeaves() {
        tap(0);
        back();
        // The neutral button opens the app's store page with ACTION_VIEW, then stops playback and
        // leaves like the positive one.
        click(AlertDialog.BUTTON_NEUTRAL);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.norvoto.cockatoo", intent.getDataString());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player()).getState());
        assertTrue(page.isFinishing());
    }
}
