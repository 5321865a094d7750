/*
 * Builds its layout in code: a vertical column of buttons, one per entry of SCREENS, each labelled
 * from the screens string array at the same index and starting that entry's activity when clicked.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: one button for each screen that no other screen opens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order must match R.array.screens; an array shorter than this one throws
     * ArrayIndexOutOfBoundsException at labels[i].
     */
    static final Class<?>[] SCREENS = {Video_Folder.class, Video_Folder_2.class, Video_Folder_3.class,
            AudioListActivity_2.class, Saved_AudioVideo_Folder.class, SettingsActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        String[] labels = getResources().getStringArray(R.array.screens);
        for (int i = 0; i < SCREENS.length; i++) {
            // Copied to a final local so each anonymous listener captures its own target class.
            final Class<?> screen = SCREENS[i];
            Button button = new Button(this);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
            layout.addView(button);
        }
        // The built column becomes the whole content view, with no XML layout.
        setContentView(layout);
    }
}
