/*
 * Plays one audio file, lets the user pick a start and end point on a range bar, and writes that
 * span as a new .mp3 file in an output folder. The input path comes either from the intent extra
 * "audio_path_from_videoview", in which case the new path is handed back to the caller as a
 * result, or from an entry of AudioListActivity_2.audioItems, in which case the file is
 * media-scanned and the app moves on to the saved-files screen. The player is only created once
 * RECORD_AUDIO is granted, because the waveform Visualizer attaches to its audio session.
 * playbackRunnable polls the player every 100 ms to move the seek bar and to pause at the selected
 * end. Range changes keep startPosition, endPosition and the start and duration strings in step,
 * and the menu action starts CutTask, whose cutter thread reports back through CutResultListener.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioPlayer extends AppCompatActivity
    implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.RangeChangeListener<Integer> {

    private AdView bannerAd;

    Button trimButton;
    SeekBar seekBar;
    SeekBar progressSeekBar;
    RangeSeekBar<Integer> rangeSeekBar;
    int totalDuration;
    /**
     * Selection bounds in milliseconds. They start at 0 and totalDuration and are replaced on
     * every range change; an endPosition of 0 turns off the pause-at-end check in the polling
     * runnables.
     */
    int startPosition;
    int endPosition;
    TextView minTimeView;
    TextView maxTimeView;
    TextView currentTimeView;
    ImageButton playPauseButton;
    MediaPlayer mediaPlayer;
    /**
     * The start and duration strings in "HH:MM:SS.mmm" form from formatTimestamp, passed to
     * audioCutter.cutAudio as the cut bounds.
     */
    String startTimeText;
    String outputPath;
    String durationText;
    String fileName, inputPath;
    AudioCutter audioCutter;
    int selectedIndex;
    boolean fromVideo;
    RelativeLayout seekLayout;
    Visualizer visualizer;
    String outputDir;
    InterstitialAd interstitialAd;
    ProgressDialog progressDialog;
    AudioPlayer.CutTask processingTask;
    Handler rangeHandler = new Handler();
    int tick = 0;
    int stepSize = 1;
    /**
     * Whole seconds read from the cutter's output lines: totalSeconds from the "Duration:" line
     * and processedSeconds from the latest "time=" line.
     */
    int totalSeconds;
    int processedSeconds;
    VisualizerView visualizerView;
    String displayName;
    TextView fileNameView;
    Toolbar toolbar;
    /**
     * Must match the case 9 in onRequestPermissionsResult so the RECORD_AUDIO answer is
     * recognised.
     */
    final int requestCode = 9;
    /**
     * Counts automatic retries after a failed cut. It is never reset, so only the first failure in
     * this activity's lifetime is retried.
     */
    private int trimAttempts = 0;
    Handler playbackHandler = new Handler();
    /**
     * Set by onCompletion so the next play press restarts from startPosition instead of toggling.
     */
    boolean playbackCompleted = false;

    /**
     * Turns a matched "HH:MM:SS.xx" into whole seconds; group 4 holds two digits, so a value above
     * 50 rounds up. Example "00:01:05.75" gives 60 + 5 = 65, then 66 because 75 > 50;
     * "00:01:05.50" stays 65. Any group that is not digits makes parseInt throw
     * NumberFormatException.
     */
    @TargetApi(9)
    private int parseDuration(Matcher matcher) {
        int hours = Integer.parseInt(matcher.group(1));
        int minutes = Integer.parseInt(matcher.group(2));
        int seconds = Integer.parseInt(matcher.group(3));
        int mills = Integer.parseInt(matcher.group(4));

        int totalSeconds = (int) (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

        if (mills > 50) {
            totalSeconds++;
        }
        return totalSeconds;
    }

    /**
     * Creates the folder and any missing parents if it is absent, and returns true whether or not
     * mkdirs succeeded.
     */
    public static boolean ensureDirectory(String path) {
        File outputDir = new File(path);

        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        return true;
    }

    /**
     * Gets one output line at a time from onCutOutput. Each line is checked for both patterns, so
     * a line can set the total, the progress, or neither. Once any total has been seen, the dialog
     * is updated on the UI thread with the selected span in seconds as its maximum, not the parsed
     * total; for a selection of 10000 to 70000 ms the max is 60, and the progress is the last
     * parsed "time=" value.
     */
    private void parseFfmpegProgress(String ffmpegOutput) {
        Pattern durationRegex = Pattern.compile("Duration: (..):(..):(..)\\.(..)"),
            progressRegex = Pattern.compile("time=(..):(..):(..)\\.(..)");

        Matcher matcher = durationRegex.matcher(ffmpegOutput);
        if (matcher.find()) {
            totalSeconds = this.parseDuration(matcher);
        }

        matcher = progressRegex.matcher(ffmpegOutput);
        if (matcher.find()) {
            this.processedSeconds = this.parseDuration(matcher);
        }

        if (this.totalSeconds != 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    int totalTrimmedSeconds = (AudioPlayer.this.endPosition - AudioPlayer.this.startPosition) / 1000;
                    AudioPlayer.this.progressDialog.setMax(totalTrimmedSeconds);
                    AudioPlayer.this.progressDialog.setProgress(AudioPlayer.this.processedSeconds);
                }
            });
        }
    }

    /**
     * Only styles the toolbar and four text views through ToolbarHelper; no listener is attached
     * here. It is called only on the list-entry path, after the views have been looked up.
     */
    private void attachClickListeners() {
        ToolbarHelper.styleToolbar(toolbar, this);
        ToolbarHelper.styleTextView(this, fileNameView);
        ToolbarHelper.styleTextView(this, currentTimeView);
        ToolbarHelper.styleTextView(this, maxTimeView);
        ToolbarHelper.styleTextView(this, minTimeView);
    }

    /**
     * Playback is paused first so the player is not sounding while the file is cut. A fresh
     * CutTask is built on every call because an AsyncTask instance can be executed only once, and
     * the retry in onCutFailed calls this again.
     */
    private void startProcessing() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setBackgroundResource(R.drawable.ic_play);
        }
        processingTask = new AudioPlayer.CutTask();
        processingTask.execute();
    }

    /**
     * Runs the cut on its own thread. Looper.prepare gives that thread a message queue so code on
     * it that needs a Looper can work, and Looper.loop then blocks the thread until its looper is
     * quit. Progress and the outcome come back through CutResultListener, not through a return
     * value.
     */
    private void runCutter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                File infile = new File(inputPath);
                File outfile = new File(outputPath);
                CutHandler.CutCallback callback = new CutResultListener();
                AudioPlayer.this.audioCutter.cutAudio(infile, outfile, callback, AudioPlayer.this.startTimeText, AudioPlayer.this.durationText);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Polls the player every 100 ms on the UI thread and keeps rescheduling itself. If mediaPlayer
     * is still null when it runs, nothing is reposted; playAudio starts it again with the player.
     */
    private Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int mCurrentPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(mCurrentPosition);
                // The runnable is reposted before the end check, so polling continues after an
                // automatic pause.
                playbackHandler.postDelayed(this, 100);
                currentTimeView.setText(formatTime(mediaPlayer.getCurrentPosition()));

                // Pauses once the position reaches or passes the selected end. Example: with
                // endPosition 30000, a reading of 30050 pauses playback and shows the play icon.
                if (endPosition != 0) {
                    if (endPosition == mediaPlayer.getCurrentPosition()
                        || endPosition < mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.pause();
                        playPauseButton.setBackgroundResource(R.drawable.ic_play);
                    }
                }
            }
        }
    };

    /**
     * MediaPlayer.create returns null when the file cannot be opened or prepared; the activity
     * then closes with a "Corrupted File" toast. On success the visualizer is attached to the new
     * player's session, playback starts at once, and polling is restarted because any earlier run
     * stopped while mediaPlayer was still null.
     */
    private void playAudio() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(inputPath)));
        if (mediaPlayer != null) {
            setupVisualizer();
            visualizer.setEnabled(true);

            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.start();
            playPauseButton.setBackgroundResource(R.drawable.ic_paush);
            startPlaybackUpdates();
            // Resets the cut length to the whole file, matching the full range that onCreate sets
            // up.
            durationText = formatTimestamp(mediaPlayer.getDuration());
        } else {
            finish();
            Toast.makeText(this, "Corrupted File", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the largest capture size the device allows and half the maximum capture rate. Only
     * waveform data is requested (waveform true, FFT false), so the FFT callback is left empty and
     * each waveform buffer goes straight to visualizerView.
     */
    private void setupVisualizer() {
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                              int samplingRate) {
                visualizerView.setWaveform(bytes);
            }

            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                         int samplingRate) {}
        };
        visualizer.setDataCaptureListener(captureListener,
            Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /**
     * Builds "HH:MM:SS.mmm" for the cutter. Example 3725120 ms: 3725 s gives 5 s, 62 min gives 2
     * min, 1 h, and 120 ms, so "01:02:05.120". Hours are taken mod 24, so a length of 25 h would
     * show as "01".
     */
    @TargetApi(9)
    public String formatTimestamp(long mills) {
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(mills) % 60;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mills) % 60;
        int hours = ((int) TimeUnit.MILLISECONDS.toHours(mills)) % 24;
        int milliseconds = (int) (mills % 1000);

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds);
    }

    /**
     * Only the bound that actually moved triggers a seek: a new start seeks to the start, and a
     * new end seeks one second before it so the user hears the last second up to the end (end
     * 45000 seeks to 44000), after which playbackRunnable pauses at the end. Example: min 5000 and
     * max 20000 give start "00:00:05.000" and duration "00:00:15.000".
     */
    @Override
    public void onRangeValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

        if (startPosition != minValue) {
            mediaPlayer.seekTo(minValue);
            minTimeView.setText(formatTime(minValue));
        }

        if (endPosition != maxValue) {
            mediaPlayer.seekTo(maxValue - 1000);
            maxTimeView.setText(formatTime(maxValue));
        }

        startPosition = minValue;
        endPosition = maxValue;

        // The secondary progress marks the selection start on the playback seek bar.
        seekBar.setSecondaryProgress(minValue);

        startTimeText = formatTimestamp(minValue);
        durationText = formatTimestamp(maxValue - minValue);

        seekBar.setProgress(minValue);
    }

    /**
     * Same split as formatTimestamp but with no milliseconds part and the default locale; used for
     * the on-screen time labels.
     */
    @TargetApi(9)
    public String formatTime(long mills) {
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(mills) % 60;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mills) % 60;
        int hours = ((int) TimeUnit.MILLISECONDS.toHours(mills)) % 24;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Removing any pending post before posting again keeps a single polling loop, even though this
     * is called from onCreate, playAudio and onStopTrackingTouch.
     */
    public void startPlaybackUpdates() {
        playbackHandler.removeCallbacks(playbackRunnable);
        playbackHandler.postDelayed(playbackRunnable, 100);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.play_pause_button) {
            // Only toggle while the position is still before the selected end
            if (endPosition != mediaPlayer.getCurrentPosition()
                && endPosition >= mediaPlayer.getCurrentPosition()) {

                if (playbackCompleted) {
                    playbackCompleted = false;
                    mediaPlayer.seekTo(startPosition);
                    mediaPlayer.start();
                    playPauseButton.setBackgroundResource(R.drawable.ic_paush);
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setBackgroundResource(R.drawable.ic_play);
                    visualizer.setEnabled(false);
                    return;
                }
            }
            // Reached when playback is paused before the end, or the position is at or past the
            // end. In both cases play restarts from startPosition rather than resuming at the
            // current position.
            playbackCompleted = false;
            mediaPlayer.seekTo(startPosition);
            mediaPlayer.start();
            playPauseButton.setBackgroundResource(R.drawable.ic_paush);
            visualizer.setEnabled(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playbackCompleted = true;
    }

    private Runnable rangeRunnable = new Runnable() {
        @Override
        public void run() {

            int mCurrentPosition = mediaPlayer.getCurrentPosition();
            maxTimeView.setText(formatTime(endPosition));

            progressSeekBar.setProgress(mCurrentPosition);

            rangeHandler.postDelayed(this, 100);

            if (endPosition != 0) {
                if (endPosition == mediaPlayer.getCurrentPosition()
                    || endPosition < mediaPlayer.getCurrentPosition()) {
                    mediaPlayer.pause();
                    playPauseButton.setBackgroundResource(R.drawable.ic_play);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_audio_player2);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.AudioCutter));
        setSupportActionBar(toolbar);

        // The output folder is read from the "location" preferences under "changed_loc", falling
        // back to AudioVideoMixer on external storage, and is created if missing.
        SharedPreferences prefloc = getSharedPreferences("location", MODE_PRIVATE);
        outputDir = prefloc.getString("changed_loc", Environment.getExternalStorageDirectory() + "/AudioVideoMixer");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        ensureDirectory(outputDir);

        progressDialog = new ProgressDialog(this);

        if (getIntent().getStringExtra("audio_path_from_videoview") != null) {
            inputPath = getIntent().getStringExtra("audio_path_from_videoview");
            fromVideo = true;
            // For a path from the caller, a temporary player is prepared only to read the duration
            // in milliseconds and is released right away. Opening the stream first makes an
            // unreadable path finish the activity with a toast.
            MediaPlayer player = new MediaPlayer();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(new File(inputPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                finish();
                Toast.makeText(this, "Corrupted File", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                fis.getFD();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                player.setDataSource(inputPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            totalDuration = player.getDuration();
            player.release();
        } else {
            totalDuration = (int) AudioListActivity_2.audioItems.get(selectedIndex).getDuration();
            interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
            // Dismissing the interstitial opens the saved-files screen with "audio" set, closing
            // both the list activity and this one.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Intent intent = new Intent(AudioPlayer.this, Saved_AudioVideo_Folder.class);
                    intent.putExtra("audio", true);
                    AudioListActivity_2.activity.finish();
                    finish();
                    startActivity(intent);
                }

                @Override
                public void onError(Ad ad, AdError error) {
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

            });

            interstitialAd.loadAd();

            bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(bannerAd);
            bannerAd.loadAd();
        }

        startTimeText = formatTimestamp(0);
        durationText = formatTimestamp(totalDuration);

        // The from-caller path does not create a banner above, so one is created here; the list
        // path keeps the one it already made.
        if (bannerAd == null) {
            bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(bannerAd);
            bannerAd.loadAd();
        }

        if (getIntent().getStringExtra("audio_path_from_videoview") != null) {
            // The output name is the input file name plus the current time in epoch seconds plus
            // ".mp3"; on this path the name keeps its extension, so "clip.m4a" becomes "clip.m4a"
            // followed by the seconds and ".mp3".
            String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            fileName = new File(inputPath).getName();
            outputPath = outputDir + File.separator + fileName + timeStamp + ".mp3";
            displayName = inputPath.substring(inputPath.lastIndexOf("/") + 1);
            fileNameView = findViewById(R.id.tvvideoname);
            fileNameView.setText(displayName);
            seekBar = findViewById(R.id.seekBar1);
            trimButton = findViewById(R.id.trim);
            visualizerView = findViewById(R.id.myvisualizerview);
            playPauseButton = findViewById(R.id.play_pause_button);
            seekLayout = findViewById(R.id.seeklayout_new);
            playPauseButton.setOnClickListener(this);
            seekBar.setProgress(0);
            seekBar.setMax(totalDuration);
            startPlaybackUpdates();
            seekBar.setOnSeekBarChangeListener(this);
            rangeSeekBar = new RangeSeekBar<>(0, totalDuration, this);
            seekLayout.addView(rangeSeekBar);
            rangeSeekBar.setOnRangeSeekBarChangeListener(this);
            // Setting the end to the full length makes the first selection cover the whole file.
            endPosition = totalDuration;

            maxTimeView = findViewById(R.id.max_dur);
            minTimeView = findViewById(R.id.min_dur1);
            currentTimeView = findViewById(R.id.current);

            maxTimeView.setText(formatTime(totalDuration));
            minTimeView.setText("00:00:00");
            currentTimeView.setText("00:00:00");
        } else {
            if (AudioListActivity_2.audioItems != null) {
                // A missing "position" extra gives -1, which get would reject.
                selectedIndex = getIntent().getIntExtra("position", -1);
                fileName = AudioListActivity_2.audioItems.get(selectedIndex).getTitle();
                // Keeps only the text before the first dot of the title, so "my.song.mp3" becomes
                // "my".
                fileName = fileName.split("\\.")[0];
                String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                outputPath = outputDir + File.separator + fileName + timeStamp + ".mp3";
                inputPath = AudioListActivity_2.audioItems.get(selectedIndex).getPath();
                displayName = inputPath.substring(inputPath.lastIndexOf("/") + 1);
                fileNameView = findViewById(R.id.tvvideoname);
                fileNameView.setText(displayName);
                totalDuration = (int) AudioListActivity_2.audioItems.get(selectedIndex).getDuration();
                seekBar = findViewById(R.id.seekBar1);
                trimButton = findViewById(R.id.trim);
                visualizerView = findViewById(R.id.myvisualizerview);
                playPauseButton = findViewById(R.id.play_pause_button);
                seekLayout = findViewById(R.id.seeklayout_new);
                playPauseButton.setOnClickListener(this);
                seekBar.setProgress(0);
                seekBar.setMax(totalDuration);
                startPlaybackUpdates();
                seekBar.setOnSeekBarChangeListener(this);
                rangeSeekBar = new RangeSeekBar<>(0, totalDuration, this);
                seekLayout.addView(rangeSeekBar);
                rangeSeekBar.setOnRangeSeekBarChangeListener(this);
                endPosition = totalDuration;

                maxTimeView = findViewById(R.id.max_dur);
                minTimeView = findViewById(R.id.min_dur1);
                currentTimeView = findViewById(R.id.current);

                maxTimeView.setText(formatTime(totalDuration));
                minTimeView.setText("00:00:00");
                currentTimeView.setText("00:00:00");
            }
            attachClickListeners();
        }

        // From Android M on, RECORD_AUDIO is a runtime permission, and the Visualizer built in
        // playAudio needs it, so playback waits for onRequestPermissionsResult when it is not yet
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    requestCode);
            } else {
                playAudio();
            }
        } else {
            playAudio();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_right, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        playbackHandler.removeCallbacks(playbackRunnable);
        if (visualizer != null) {
            visualizer.release();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setBackgroundResource(R.drawable.ic_play);
            }
            mediaPlayer.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action:
                startProcessing();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setBackgroundResource(R.drawable.ic_play);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9: {
                boolean denied = false;
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        playAudio();
                    } else {
                        denied = true;
                    }
                } else {
                    denied = true;
                }

                if (denied) {
                    finish();
                }
                return;
            }

        }
    }

    /**
     * Resets the icon to play because onPause has already paused the player.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        playPauseButton.setBackground(getResources().getDrawable(R.drawable.ic_play));
    }

    /**
     * Polling stops while the thumb is dragged so it does not overwrite the thumb position.
     * onProgressChanged is empty, so dragging never seeks the player; once polling restarts, the
     * bar jumps back to the player's position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        playbackHandler.removeCallbacks(playbackRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startPlaybackUpdates();
    }

    /**
     * Receives the cutter's output lines and its final result. A result code of 0 means success;
     * other codes reach no branch here.
     */
    private class CutResultListener implements CutHandler.CutCallback {

        @Override
        public void onCutFinished(int resultCode) {
            if (resultCode == 0) {
                // Called from the caller's screen: the new file path goes back under
                // "pathofeditedaudio" with RESULT_OK.
                if (fromVideo) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("pathofeditedaudio", outputPath);
                    setResult(RESULT_OK, returnIntent);
                    progressDialog.dismiss();
                    finish();
                } else {
                    // Asks the media store to index the new file (a scan-file broadcast on KitKat
                    // and later, a mounted broadcast before), then scans it directly. Only after
                    // that scan finishes is the dialog closed and navigation done.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }

                    MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{outputPath},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                progressDialog.dismiss();
                                // The ad or navigation step is moved to the UI thread. If the
                                // interstitial is not loaded yet, the saved-files screen opens at
                                // once; otherwise its dismiss listener in onCreate does the same
                                // later.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (interstitialAd.isAdLoaded()) {
                                            interstitialAd.show();
                                        } else {
                                            Intent intent = new Intent(AudioPlayer.this, Saved_AudioVideo_Folder.class);
                                            AudioListActivity_2.activity.finish();
                                            finish();
                                            intent.putExtra("audio", true);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });
                }
            }
        }

        @Override
        public void onCutOutput(String line) {
            AudioPlayer.this.parseFfmpegProgress(line);
        }

        @Override
        public void onCutFailed(boolean crashed) {
            if (!crashed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (trimAttempts == 0) {
                            startProcessing();
                            trimAttempts++;
                        } else {
                            Toast.makeText(AudioPlayer.this, getResources().getString(R.string.please_try), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * doInBackground only starts the cutter thread and returns null at once, so onPostExecute runs
     * right after the thread starts, not when the cut ends. The end of the cut is reported through
     * CutResultListener.
     */
    private class CutTask extends AsyncTask<String, Integer, String> {

        protected String runCutInBackground(String... urls) {
            AudioPlayer.this.runCutter();
            return null;
        }

        protected void onCutResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... urls) {
            return this.runCutInBackground(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            this.onCutResult(result);
        }

        /**
         * Runs on the UI thread before the background step. A new AudioCutter and a new dialog are
         * made for each run, so a retry gets fresh ones. The dialog cannot be closed with back;
         * its cancel button closes it, destroys the cutter's process when there is one, and
         * deletes any partial output file.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                audioCutter = new AudioCutter(AudioPlayer.this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            progressDialog = new ProgressDialog(AudioPlayer.this);
            progressDialog.setMessage(getResources().getString(R.string.pleasewaitwhileprocessing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    if (audioCutter.process != null) {
                        audioCutter.process.destroy();
                    }
                    if (new File(outputPath).exists()) {
                        new File(outputPath).delete();
                    }
                }
            });
            // Max and progress are filled in later by parseFfmpegProgress as output lines arrive.
            progressDialog.show();
        }

    }
}
