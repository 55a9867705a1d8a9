/*
 * Robolectric tests for a site's audio tour on SiteDetailActivity: play and pause, seeking,
 * downloading the tour to app file storage, deleting it, a failed download, and releasing the
 * player on leaving. Before each test a CoreFeedServer serves the tour bytes at one path, and
 * every MediaPlayer is set to behave as a device does on calls in a wrong state. Robolectric's
 * player decodes nothing, so each test registers a 65-second length for the sources it will use
 * before opening the screen. SiteDetailAudioFragment's private player, handler and update task are
 * read by reflection to check state that the views do not show.
 */
package com.cyvilor.centralpark.sites;

import static com.cyvilor.centralpark.sites.SitesTestData.idle;
import static com.cyvilor.centralpark.sites.SitesTestData.open;
import static com.cyvilor.centralpark.sites.SitesTestData.opened;
import static com.cyvilor.centralpark.sites.SitesTestData.stored;
import static com.cyvilor.centralpark.sites.SitesTestData.visibility;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvilor.centralpark.CoreFeedServer;
import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.contract.LocationContract.LocationEntry;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.R;
import com.cyvilor.centralpark.SiteDetailActivity;
import com.cyvilor.centralpark.SiteDetailAudioFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The audio tour of a site, played from the stand-in server's URL or the saved file. */
@RunWith(RobolectricTestRunner.class)
public class SiteAudioTest {

    /**
     * These bytes are served for the tour and later compared byte for byte with the downloaded
     * file.
     */
    private static final byte[] AUDIO = "ID3 sample audio bytes".getBytes();
    private CoreFeedServer server;

    /**
     * The audio URL setting points at this port; only tour.mp3 is served, anything else is a 404.
     * Players treat a call in a wrong state as the device does, not silently.
     */
    @Before
    public void serve() throws Exception {
        server = new CoreFeedServer().serve("/audio/tour.mp3", 200, AUDIO);
        // The listener runs for each player created afterwards; EMULATE makes a call in a wrong
        // state fail as on a device, so a misordered call surfaces in the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    @After
    public void stop() {
        server.close();
    }

    /** Robolectric's player decodes nothing: it is told the length of each source. */
    private static void playable(String source) {
        // MediaInfo(65000, 0) gives a 65000 ms duration and no preparation delay; 65000 ms is 1
        // minute 5 seconds, shown as 1:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(65000, 0));
    }

    private static int image(SiteDetailActivity activity, int id) {
        // Reports the drawable resource the button image was loaded from, for comparison with
        // R.drawable ids.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Object field(SiteDetailActivity activity, String name) throws Exception {
        // getDeclaredField finds only fields declared on SiteDetailAudioFragment itself; the value
        // is read from the fragment placed at R.id.audio_tour.
        Field field = SiteDetailAudioFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity.getSupportFragmentManager().findFragmentById(R.id.audio_tour));
    }

    private static MediaPlayer player(SiteDetailActivity activity) throws Exception {
        return (MediaPlayer) field(activity, "mediaPlayer");
    }

    private static boolean cachedInDatabase(int id) {
        // Reads the cached flag of the one row whose _ID matches; a value of 1 means cached.
        // moveToFirst assumes the row exists.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(LocationEntry.CONTENT_URI,
                new String[] {LocationEntry.COLUMN_AUDIO_CACHED}, LocationEntry._ID + " = ?",
                new String[] {String.valueOf(id)}, null);
        cursor.moveToFirst();
        boolean cached = cursor.getInt(0) == 1;
        cursor.close();
        return cached;
    }

    /** Taps the cache button, confirms the dialog and waits for the toast that ends the action. */
    private static String confirmCacheAction(SiteDetailActivity activity, int expectedMessage) throws Exception {
        // Counts toasts first, then waits up to 500 × 20 ms for a new one. The download or delete
        // finishes asynchronously and ends with a toast, so the new toast marks the end of the
        // action.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.cache_icon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message depends on the cached state, so it also checks which action the
        // button offers.
        assertEquals(activity.getString(expectedMessage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void audioPlaysSeeksDownloadsToAFileAndIsDeleted() throws Exception {
        File saved = RuntimeEnvironment.getApplication().getFileStreamPath("audio_tour.mp3");
        // Both the server URL and the saved file path are registered, because after the download
        // the player switches to the saved file.
        playable("http://localhost:8089/audio/tour.mp3");
        playable(saved.getPath());
        SiteDetailActivity activity = open(stored(1, "Bethesda Fountain", 3, "Angel", "tour.mp3", true));

        assertEquals("Ranger Ann", ((TextView) activity.findViewById(R.id.speaker_name)).getText().toString());
        assertEquals("1:05", ((TextView) activity.findViewById(R.id.audio_length_txt)).getText().toString());
        ImageButton play = (ImageButton) activity.findViewById(R.id.play_icon);
        assertTrue(play.isEnabled());
        // Each click toggles playback, and the icon switches between pause and play to match.
        play.performClick();
        assertTrue(player(activity).isPlaying());
        assertEquals(R.drawable.pause, image(activity, R.id.play_icon));
        play.performClick();
        assertFalse(player(activity).isPlaying());
        assertEquals(R.drawable.play, image(activity, R.id.play_icon));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar1);
        assertEquals(65000, seekBar.getMax());
        // setProgress alone does not seek; the fragment is the seek bar's listener, and its
        // stop-tracking handler moves the player to the bar's progress, here 30000 ms.
        seekBar.setProgress(30000);
        ((SeekBar.OnSeekBarChangeListener) activity.getSupportFragmentManager().findFragmentById(R.id.audio_tour))
                .onStopTrackingTouch(seekBar);
        idle();
        assertEquals(30000, player(activity).getCurrentPosition());

        assertEquals(R.drawable.download_icon, image(activity, R.id.cache_icon));
        assertEquals(activity.getString(R.string.cache_toast_download_success),
                confirmCacheAction(activity, R.string.cache_dialog_message));
        // After the download, the saved file must hold exactly the served bytes, and the database
        // flag, icon and player source must all follow.
        assertArrayEquals(AUDIO, Files.readAllBytes(saved.toPath()));
        assertTrue(cachedInDatabase(1));
        assertEquals(R.drawable.delete_icon, image(activity, R.id.cache_icon));
        ShadowMediaPlayer shadowPlayer = Shadow.extract(player(activity));
        assertEquals(DataSource.toDataSource(saved.getPath()), shadowPlayer.getDataSource());

        assertEquals(activity.getString(R.string.cache_toast_deleted),
                confirmCacheAction(activity, R.string.cache_dialog_message_delete));
        // Deleting removes the file and clears the flag, and the icon goes back to download.
        assertFalse(saved.exists());
        assertFalse(cachedInDatabase(1));
        assertEquals(R.drawable.download_icon, image(activity, R.id.cache_icon));
    }

    @Test
    public void aFailedDownloadLeavesTheSiteUncached() throws Exception {
        // The server answers 404 for missing.mp3; it is registered as playable so the screen still
        // shows the tour and the download can be tried.
        playable("http://localhost:8089/audio/missing.mp3");
        SiteDetailActivity activity = open(stored(2, "Bow Bridge", 5, "Cast iron", "missing.mp3", false));

        assertEquals(activity.getString(R.string.cache_toast_download_failed),
                confirmCacheAction(activity, R.string.cache_dialog_message));
        // A failed download must leave no partial file behind.
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("audio_missing.mp3").exists());
        assertFalse(cachedInDatabase(2));
        assertEquals(R.drawable.download_icon, image(activity, R.id.cache_icon));
    }

    @Test
    public void pausingOrLeavingStopsTheSeekBarUpdatesAndLeavingReleasesThePlayer() throws Exception {
        playable("http://localhost:8089/audio/tour.mp3");
        ActivityController<SiteDetailActivity> controller = opened(stored(1, "Bethesda Fountain", 3, "Angel", "tour.mp3", true)).setup();
        idle();
        View play = controller.get().findViewById(R.id.play_icon);
        play.performClick();
        // Play and then pause; after the pause, the update task must no longer be queued on the
        // seek-bar handler.
        play.performClick();
        Handler handler = (Handler) field(controller.get(), "seekBarHandler");
        assertFalse(handler.hasCallbacks((Runnable) field(controller.get(), "mUpdateTimeTask")));

        // Left while playing: the polling must not outlive the released player.
        play.performClick();
        // The shadow is taken before destroy so the player's state can be checked after release.
        ShadowMediaPlayer shadowPlayer = Shadow.extract(player(controller.get()));
        controller.pause().stop().destroy();
        // Runs one second of pending main-looper work; an update task still queued would touch the
        // released player, and EMULATE would make that fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowPlayer.getState());
    }

    @Test
    public void aMissingSavedFileHidesTheAudioTour() {
        Location site = stored(1, "Bethesda Fountain", 3, "Angel", "tour.mp3", true);
        site.setAudioCached(true);
        LocationContract.insertOrUpdate(RuntimeEnvironment.getApplication(), site);
        String saved = RuntimeEnvironment.getApplication().getFileStreamPath("audio_tour.mp3").getPath();
        // The flag says cached but the file is absent: setting the saved path as data source
        // throws FileNotFoundException, and the screen then hides the tour section.
        ShadowMediaPlayer.addException(DataSource.toDataSource(saved), new FileNotFoundException(saved));
        assertEquals(View.GONE, visibility(open(site), R.id.audio_tour));
    }

    @Test
    public void aDragBeforeThePlayerIsReadyIsIgnored() {
        playable("http://localhost:8089/audio/tour.mp3");
        // Created and started but not resumed, so the location loader has not delivered and no
        // player exists yet.
        ActivityController<SiteDetailActivity> controller = opened(stored(1, "Bethesda Fountain", 3, "Angel", "tour.mp3", true)).create().start();
        // The location loader has not delivered yet, so there is no player to seek.
        SeekBar seekBar = (SeekBar) controller.get().findViewById(R.id.seekBar1);
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 5, 0));
        // Resuming and idling lets the loader deliver; both controls must still end up enabled
        // after the earlier drag.
        controller.resume().visible();
        idle();
        assertTrue(seekBar.isEnabled());
        assertTrue(controller.get().findViewById(R.id.play_icon).isEnabled());
    }
}
