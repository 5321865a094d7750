/*
 * Covers the settings screen: choosing the save folder through the Chane_path picker, the picker
 * when the storage root cannot be listed, and the rate dialog's three buttons. openSettings builds
 * the activity and finds its SettingsFragment in the content frame. tap clicks a preference
 * through the list row whose adapter item is that preference. Answers end up in the shared
 * preferences files location and checkboxticks, which the tests read directly.
 */
package com.brilevo.videocutter.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends AppTest {

    private SettingsActivity settings;
    private SettingsFragment fragment;

    private void openSettings() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is a framework fragment placed in android.R.id.content, so it is found
        // through getFragmentManager.
        fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> true);
    }

    private void tap(String key) {
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The row whose adapter item is the very same Preference object is the one clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                clickRow(list, i);
            }
        }
    }

    @Test
    public void chosenFolderIsStoredAndShownInTheSummary() {
        grantStorage();
        // Music gets a folder Cuts and a directory named notes.txt. Inside Music the picker lists
        // only Cuts, leaving notes.txt out.
        new File(storage, "Music/Cuts").mkdirs();
        new File(storage, "Music/notes.txt").mkdirs();
        openSettings();
        // With nothing stored, the summary shows the AudioVideoMixer folder under storage.
        assertEquals(storage + "/AudioVideoMixer", fragment.findPreference("choosefolder").getSummary());

        tap("choosefolder");
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // The picker is started for a result with request code 1234, which the settings screen
        // later receives.
        assertEquals(1234, picker.requestCode);
        Chane_path chooser = Robolectric.buildActivity(Chane_path.class, picker.intent).setup().get();
        ListView folders = chooser.findViewById(R.id.listView1);
        // Clicking a folder enters it and replaces folderNames with its children. Clicking Cuts
        // and then done stores its path under changed_loc, shows it in a toast and finishes the
        // picker.
        clickRow(folders, chooser.folderNames.indexOf("Music"));
        assertEquals("[Cuts]", chooser.folderNames.toString());
        assertEquals(1, folders.getAdapter().getCount());
        clickRow(folders, 0);
        shadowOf(chooser).clickMenuItem(R.id.done);
        String chosen = new File(storage, "Music/Cuts").toString();
        assertEquals(chosen, app.getSharedPreferences("location", 0).getString("changed_loc", null));
        assertEquals("Files will be saved in " + chosen, ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());

        // The picker's result is delivered to the settings screen by hand, after which the summary
        // shows the chosen path.
        shadowOf(settings).receiveResult(picker.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(chosen, fragment.findPreference("choosefolder").getSummary());
    }

    @Test
    public void aRootThatCannotBeListedGivesAnEmptyPicker() {
        // The storage root is pointed at a folder that does not exist. The picker then shows no
        // rows, both with the permission already granted and after a grant arriving through the
        // request.
        ShadowEnvironment.setExternalStorageDirectory(new File(storage, "unmounted").toPath());
        grantStorage();
        Chane_path chooser = Robolectric.buildActivity(Chane_path.class).setup().get();
        assertEquals(0, ((ListView) chooser.findViewById(R.id.listView1)).getAdapter().getCount());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooser = Robolectric.buildActivity(Chane_path.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(chooser).getLastRequestedPermission();
        chooser.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ((ListView) chooser.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void rateAndNeverStoreTheAnswerButLaterDoesNot() {
        // checks in checkboxticks records a final answer: Never and Rate set it to true, and Later
        // leaves it false.
        SharedPreferences answers = app.getSharedPreferences("checkboxticks", 0);
        openSettings();
        assertFalse(answer("Later", DialogInterface.BUTTON_NEGATIVE));
        assertTrue(answer("Never", DialogInterface.BUTTON_NEUTRAL));
        // The stored answer is cleared so the Rate button is checked on its own.
        answers.edit().clear().commit();
        assertTrue(answer("Rate", DialogInterface.BUTTON_POSITIVE));
        // Rate starts the store listing for this package through a market URI.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());

        // With checkActivities on, starting an intent that no activity handles fails. Rate then
        // shows an Install Playstore toast and still stores the answer.
        shadowOf(app).checkActivities(true);
        assertTrue(answer("Rate", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Install Playstore", ShadowToast.getTextOfLatestToast());
    }

    private boolean answer(String label, int button) {
        tap("rate");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button stays disabled until a rating is set; setting 4 stars enables it.
        // The chosen button is then clicked and the dialog must close.
        assertEquals(label, dialog.getButton(button).getText().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(button).performClick();
        waitFor(() -> !dialog.isShowing());
        return app.getSharedPreferences("checkboxticks", 0).getBoolean("checks", false);
    }
}
