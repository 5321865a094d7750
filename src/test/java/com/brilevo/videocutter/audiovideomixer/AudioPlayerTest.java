/*
 * Drives the audio cutter screen, AudioPlayer, along the paths a user takes: opened from the music
 * list or with a path from a video screen, then playing, choosing a range on its RangeSeekBarView,
 * and cutting. Each test makes an MP3 of a given length in seconds with putMp3 and opens the
 * screen. It then reads the activity's fields (mediaPlayer, startPosition, endPosition,
 * progressDialog, audioCutter) to check state. A cut completes some time after the menu click, so
 * the steps after a cut poll with waitFor. grantAll runs before every test.
 */
package com.brilevo.videocutter.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

public class AudioPlayerTest extends AppTest {

    private File saveFolder;

    @Before
    public void grantAll() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Every cut, whether started from the list or from a video, is expected to land in this
        // folder.
        saveFolder = new File(storage, "AudioVideoMixer");
    }

    /**
     * Opens the cutter the way the app does: from the song's row in the music list.
     */
    private ActivityController<AudioPlayer> cutterFromList() {
        // The list screen is fully set up so its first row exists. Clicking the row records the
        // started intent, which is replayed into a new AudioPlayer, so the cutter gets exactly the
        // extras the list sends.
        AudioListActivity_2 songs = Robolectric.buildActivity(AudioListActivity_2.class).setup().get();
        ListView list = songs.findViewById(R.id.album_wise_images_gridview);
        clickRow(list, 0);
        return Robolectric.buildActivity(AudioPlayer.class, shadowOf(songs).getNextStartedActivity()).setup();
    }

    private AudioPlayer openFromList() {
        return cutterFromList().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Drags a thumb of the cutter's range bar from one fraction of the bar to another.
     */
    private static void drag(RangeSeekBarView bar, double from, double to) {
        // The thumbs are taken to be inset by a third of the bar's height, so a fraction f lands
        // at x = radius + f * (width - 2 * radius). For example, width 900 and height 60 give
        // radius 20 and span 860, so f = 0.5 lands at x = 450.
        float radius = bar.getHeight() / 3f;
        float y = bar.getHeight() / 2f;
        float span = bar.getWidth() - 2 * radius;
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp and the vertical middle, so only x differs between
        // the press and the release.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) (radius + from * span), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (float) (radius + to * span), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (float) (radius + to * span), y, 0));
    }

    private static RangeSeekBarView rangeBar(AudioPlayer player) {
        // The bar is taken as the first child of the seek layout rather than looked up by id.
        return (RangeSeekBarView) ((RelativeLayout) player.findViewById(R.id.seeklayout_new)).getChildAt(0);
    }

    private static void cut(AudioPlayer player) {
        // Choosing the action menu item starts a cut. Waiting until progressDialog shows means the
        // cut has begun before the test goes on.
        shadowOf(player).clickMenuItem(R.id.action);
        waitFor(() -> player.progressDialog.isShowing());
    }

    @Test
    public void showsTheSongAndTheRangeSetsStartAndEnd() throws Exception {
        putMp3("Music/tone.mp3", 3);
        AudioPlayer player = openFromList();
        assertEquals("tone.mp3", text(player, R.id.tvvideoname));
        assertEquals("00:00:03", text(player, R.id.max_dur));
        // With both permissions granted, playback starts at once and the banner container gets one
        // child.
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(1, ((LinearLayout) player.findViewById(R.id.banner_container)).getChildCount());

        // Moving the start thumb from 0 to a third and the end thumb from 1 to two thirds of a
        // 3000 ms song selects about 1000..2000 ms. max_dur then shows the selection end, not the
        // song length. The 50 ms tolerance covers pixel rounding.
        drag(rangeBar(player), 0, 1 / 3.0);
        drag(rangeBar(player), 1, 2 / 3.0);
        assertEquals("00:00:01", text(player, R.id.min_dur1));
        assertEquals("00:00:02", text(player, R.id.max_dur));
        // startTimeText must be formatTimestamp of the start, and durationText must be
        // formatTimestamp of the selection length, end minus start.
        assertEquals(player.formatTimestamp(player.startPosition), player.startTimeText);
        assertEquals(player.formatTimestamp(player.endPosition - player.startPosition), player.durationText);
        assertEquals(1000, player.startPosition, 50);
        assertEquals(2000, player.endPosition, 50);
    }

    @Test
    public void playbackStartsOnTheRecordGrantAndTheSeekBarFollowsIt() throws Exception {
        // With RECORD_AUDIO denied the player is still null after half a second, so playback waits
        // on the permission result.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        putMp3("Music/tone.mp3", 3);
        AudioPlayer player = openFromList();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(player.mediaPlayer);
        // A grant fed through onRequestPermissionsResult with the screen's own requestCode starts
        // playback. After 1500 ms of looper time the seek bar is within 100 of 1500, and the
        // current label shows whole seconds, 00:00:01.
        player.onRequestPermissionsResult(player.requestCode, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(1500, player.seekBar.getProgress(), 100);
        assertEquals("00:00:01", text(player, R.id.current));
    }

    @Test
    public void aTapAfterTheEndPlaysAgainOnceAndLeavingReleasesThePlayer() throws Exception {
        // A one-second song with two seconds of looper time plays to the end and sets
        // playbackCompleted.
        putMp3("Music/tone.mp3", 1);
        ActivityController<AudioPlayer> screen = cutterFromList();
        AudioPlayer player = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player.playbackCompleted);
        // A tap on play after completion restarts playback and clears the flag.
        player.findViewById(R.id.play_pause_button).performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertFalse(player.playbackCompleted);

        // Pausing, stopping and destroying the screen must leave the media player in END and the
        // visualizer uninitialized; the visualizer's state is read from its private field.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
        assertEquals(Visualizer.STATE_UNINITIALIZED, (int) ReflectionHelpers.getField(player.visualizer, "mState"));
    }

    @Test
    public void cutSavesTheSelectionAndOpensTheSavedAudio() throws Exception {
        // Moving the start thumb to the middle of a 4-second song keeps 2 seconds, which the saved
        // list later shows as 00:00:02.
        putMp3("Music/tone.mp3", 4);
        AudioPlayer player = openFromList();
        drag(rangeBar(player), 0, 0.5);
        cut(player);
        waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent saved = shadowOf(player).getNextStartedActivity();
        assertEquals(Saved_AudioVideo_Folder.class.getName(), saved.getComponent().getClassName());
        assertTrue(saved.getBooleanExtra("audio", false));
        // A cut opened from the list finishes both the cutter and the list screen (held in the
        // static AudioListActivity_2.activity) and starts the saved folder with the audio extra
        // set.
        assertTrue(player.isFinishing() && AudioListActivity_2.activity.isFinishing());
        String[] files = saveFolder.list();
        assertEquals(1, files.length);
        // Exactly one file is expected, named after the song with digits added. The name is passed
        // as the message so a mismatch shows it.
        assertTrue(files[0], files[0].matches("tone\\d+\\.mp3"));

        // The started intent is replayed to check that the saved list shows the new file with the
        // cut's length.
        Saved_AudioVideo_Folder folder = Robolectric.buildActivity(Saved_AudioVideo_Folder.class, saved).setup().get();
        ListView list = folder.findViewById(R.id.album_wise_images_gridview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(files[0], ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("00:00:02", ((TextView) row(list, 0).findViewById(R.id.durations)).getText().toString());
    }

    private AudioPlayer openFromVideo(File audio) {
        // With the audio_path_from_videoview extra, the cutter hands its result back to the caller
        // instead of opening the saved list, as the next test checks.
        Intent intent = new Intent(app, AudioPlayer.class).putExtra("audio_path_from_videoview", audio.getPath());
        return Robolectric.buildActivity(AudioPlayer.class, intent).setup().get();
    }

    @Test
    public void cutFromAVideoReturnsTheEditedAudioAndShowsProgress() throws Exception {
        // Without a drag the whole 3-second song is cut, so the dialog's max and final progress
        // are both 3. The edited file keeps track.mp3 with digits and .mp3 appended and sits in
        // saveFolder.
        AudioPlayer player = openFromVideo(putMp3("Movies/track.mp3", 3));
        cut(player);
        waitFor(() -> player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        File edited = new File(shadowOf(player).getResultIntent().getStringExtra("pathofeditedaudio"));
        assertTrue(edited.getName().matches("track\\.mp3\\d+\\.mp3") && edited.length() > 0);
        assertEquals(saveFolder, edited.getParentFile());
        assertEquals(3, player.progressDialog.getMax());
        assertEquals(3, player.progressDialog.getProgress());
    }

    @Test
    public void cancelEndsTheCutAndRemovesThePartialFile() throws Exception {
        // A 1200-second mono track at 8 kHz (ffmpeg's -ar and -ac options) keeps the process
        // running long enough to cancel it mid-cut.
        File song = putMp3("Music/long.mp3", 1200, "-ar", "8000", "-ac", "1");
        AudioPlayer player = openFromVideo(song);
        cut(player);
        // Cancel is pressed only once the cutter's process exists, so there is a running process
        // for it to stop.
        waitFor(() -> player.audioCutter.process != null);
        player.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        Process ffmpeg = player.audioCutter.process;
        ffmpeg.waitFor();
        // Another half second passes after the process exits, so any deletion of the partial file
        // has time to happen before it is checked.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertFalse(ffmpeg.isAlive());
        // One progress dialog, no toast and an open screen show that a cancel is neither retried
        // nor reported like the failure in the next test.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
        assertFalse(new File(player.outputPath).exists());
        assertFalse(player.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aFailedCutIsTriedOnceMoreThenTheUserIsAskedToTryAgain() throws Exception {
        // Three bytes are no valid MP3, so the cut fails. The two progress dialogs show one retry
        // before the please_try toast.
        AudioPlayer player = openFromVideo(putMedia("Movies/broken.mp3", new byte[]{1, 2, 3}));
        cut(player);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.please_try), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
    }

    @Test
    public void timesAreFormattedForTheCutterAndTheScreen() throws Exception {
        AudioPlayer player = openFromVideo(putMp3("Movies/track.mp3", 1));
        // 3723456 ms is 1 h, 2 min, 3 s and 456 ms. 25 hours comes out as 01, so the hours wrap at
        // a day.
        assertEquals("01:02:03.456", player.formatTimestamp(3723456));
        assertEquals("01:00:00.000", player.formatTimestamp(25 * 3600000L));
        // formatTime drops the milliseconds: 65000 ms is 00:01:05, and 25 hours again wraps to 01.
        assertEquals("00:01:05", player.formatTime(65000));
        assertEquals("01:00:00", player.formatTime(25 * 3600000L));
    }

    @Test
    public void progressRoundsHundredthsAboveHalfUp() throws Exception {
        AudioPlayer player = openFromVideo(putMp3("Movies/track.mp3", 1));
        // parseFfmpegProgress is private, so it is reached by reflection and fed lines shaped like
        // ffmpeg's output.
        Method parse = AudioPlayer.class.getDeclaredMethod("parseFfmpegProgress", String.class);
        parse.setAccessible(true);
        // The max is 60 even though the Duration line says 65.51, so it comes from endPosition -
        // startPosition = 60500 ms cut to whole seconds.
        player.startPosition = 5000;
        player.endPosition = 65500;
        parse.invoke(player, "  Duration: 00:01:05.51, start: 0.000000, bitrate: 8 kb/s\n");
        // time=00:01:05.51 is 65.51 s; hundredths of 51 are above half, so progress rounds up to
        // 66, while .50 below stays at 65.
        parse.invoke(player, "size=  64kB time=00:01:05.51 bitrate=8.0kbits/s speed=900x\r");
        waitFor(() -> true);
        assertEquals(60, player.progressDialog.getMax());
        assertEquals(66, player.progressDialog.getProgress());
        parse.invoke(player, "size=  64kB time=00:01:05.50 bitrate=8.0kbits/s speed=900x\r");
        waitFor(() -> true);
        assertEquals(65, player.progressDialog.getProgress());
    }
}
