/*
 * Builds the settings screen from R.xml.settings and wires each preference to an action. The
 * folder entry opens Chane_path for a result and, on return, refreshes its summary from the
 * "changed_loc" value in the "location" preferences. The more, share and feedback entries launch
 * external intents, and the rate entry opens a rating dialog. Choosing rate or never in that
 * dialog stores the "checks" flag as true in the "checkboxticks" preferences, while later only
 * dismisses it.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

public class SettingsFragment extends PreferenceFragment{
    Preference morePreference;
    Preference feedbackPreference;
    Preference sharePreference;
    Preference ratePreference;
    Preference folderPreference;
    /**
     * Only ever set to true, just before it is written to the "checks" preference.
     */
    boolean ratedFlag = false;

    /**
     * Inflates a rating bar into an AlertDialog with rate, never and later buttons. The rate
     * button stays disabled until the user picks a rating.
     */
    public void showRateDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.rating_bar, null);
        final RatingBar ratingbar = (RatingBar) v.findViewById(R.id.rating);
        builder.setTitle(getResources().getString(R.string.rates));
        builder.setView(v);
        builder.setMessage(getResources().getString(R.string.welcome_rate_message));
        builder.setPositiveButton(getResources().getString(R.string.rate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {
                ratedFlag = true;
                SharedPreferences prefss = getActivity().getSharedPreferences("checkboxticks", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefss.edit();
                editor1.putBoolean("checks", ratedFlag);
                // apply writes to disk asynchronously, while the never button uses commit, which
                // writes synchronously; either way the flag is stored.
                editor1.apply();
                // Only ratings of 3 or more open the store page. Lower ratings are still recorded
                // as rated without leaving the app. With no app for the store page, a toast is
                // shown instead.
                if (ratingbar.getRating() >= 3) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "Install Playstore", Toast.LENGTH_LONG).show();
                    }
                }
                dialog2.dismiss();
            }
        }).setNeutralButton(getResources().getString(R.string.never), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {
                ratedFlag = true;
                SharedPreferences prefss = getActivity().getSharedPreferences("checkboxticks", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefss.edit();
                editor1.putBoolean("checks", ratedFlag);
                editor1.commit();
                dialog2.cancel();
            }
        }).setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {
                dialog2.dismiss();
            }
        });

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();

        // This has to come after show(), because an AlertDialog's buttons do not exist until the
        // dialog has been created.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // Any nonzero rating enables the rate button, and nothing here disables it again.
                if (rating >= 0.1) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }

    /**
     * Request code 1234 matches the folder preference's startActivityForResult. Only RESULT_OK
     * re-reads "changed_loc", so the summary then shows whatever value is stored at that point.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234  && resultCode == Activity.RESULT_OK) {
            SharedPreferences pref = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
            String finalpath = Environment.getExternalStorageDirectory() + "/AudioVideoMixer";
            String saveLocation = pref.getString("changed_loc", finalpath);
            folderPreference.setSummary(saveLocation);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences have to be inflated before any findPreference call below can find them.
        addPreferencesFromResource(R.xml.settings);
        feedbackPreference = findPreference("feedback");
        folderPreference = findPreference("choosefolder");

        SharedPreferences pref = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
        String finalpath = Environment.getExternalStorageDirectory() + "/AudioVideoMixer";
        // Uses the same default folder as the video list when no location has been saved.
        String saveLocation = pref.getString("changed_loc", finalpath);
        folderPreference.setSummary(saveLocation);
        folderPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Started for a result so onActivityResult can refresh the summary when the folder
                // screen closes.
                Intent intent = new Intent(getActivity(), Chane_path.class);
                startActivityForResult(intent, 1234);
                return false;
            }
        });
        morePreference = findPreference("more");
        morePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Opens a publisher search in the store app. Any exception, including having
                    // no app to handle it, shows a toast instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pub:Example Apps"));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Install Playstore", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
        feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sends through a chooser with a fixed recipient and a subject taken from
                // resources.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/email");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@apps.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().
                        getString(R.string.feedback_vid));
                startActivity(Intent.createChooser(email, "Send Feedback:"));
                return true;
            }
        });
        sharePreference = findPreference("share");
        sharePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Shares plain text holding the app's store link, with the app name as the
                // subject.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String sAux = "https://play.google.com/store/apps/details?id=com.brilevo.videocutter.audiovideomixer";
                share.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.sharevia)));
                return false;
            }
        });
        ratePreference = findPreference("rate");
        ratePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showRateDialog();
                return true;
            }
        });

    }
}
