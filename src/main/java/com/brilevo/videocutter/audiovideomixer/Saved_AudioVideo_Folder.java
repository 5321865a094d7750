package com.brilevo.videocutter.audiovideomixer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The saved files, in two tabs: the videos (AlbumWiseVideosFragment2) and the audio
 * (AlbumWiseVideosFragment). The "audio" extra set to true opens the audio tab.
 */
public class Saved_AudioVideo_Folder extends AppCompatActivity implements View.OnClickListener {

    Button videoTab;
    Button audioTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_audio_video_folder);
        videoTab = findViewById(R.id.tab_videos);
        audioTab = findViewById(R.id.tab_audio);
        videoTab.setOnClickListener(this);
        audioTab.setOnClickListener(this);
        showTab(getIntent().getBooleanExtra("audio", false));
    }

    @Override
    public void onClick(View view) {
        showTab(view == audioTab);
    }

    /**
     * The tab being shown is disabled, so the two tabs tell which one is open.
     */
    private void showTab(boolean audio) {
        videoTab.setEnabled(audio);
        audioTab.setEnabled(!audio);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, audio ? new AlbumWiseVideosFragment() : new AlbumWiseVideosFragment2())
                .commit();
    }
}
