/*
 * Checks that the main screen's root layout holds exactly six buttons, in order, each with its
 * label and each starting its own screen when clicked.
 */
package com.brilevo.videocutter.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The buttons are the children of the first view in the content frame, so a child's index
        // is its place in the expected arrays.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String[] labels = {"Video folders", "Video folders 2", "Video folders 3", "Audio cutter", "Saved files", "Settings"};
        Class<?>[] screens = {Video_Folder.class, Video_Folder_2.class, Video_Folder_3.class,
                AudioListActivity_2.class, Saved_AudioVideo_Folder.class, SettingsActivity.class};
        assertEquals(screens.length, layout.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            Button button = (Button) layout.getChildAt(i);
            assertEquals(labels[i], button.getText().toString());
            // getNextStartedActivity takes the intent off the queue, so each click is checked
            // against only the intent it started.
            button.performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
