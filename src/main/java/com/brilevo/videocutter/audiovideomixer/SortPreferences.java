package com.brilevo.videocutter.audiovideomixer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

/**
 * Process-wide holder for the sort order, kept in the default shared preferences.
 */
public final class SortPreferences {
  /**
   * An instance to this singleton class
   */
  private static SortPreferences instance;

  /**
   * The preference where all the preferences are stored
   */
  private static SharedPreferences preferences;

  /**
   * Constructor
   *
   * @param context The application context
   */
  public SortPreferences(Context context) {
    // The constructor is public and overwrites the static preferences field whenever it runs.
    // getInstance passes the application context so the field never holds an activity.
    preferences = PreferenceManager.getDefaultSharedPreferences(
        context);
  }

  /**
   * Initializing the instance
   *
   * @param context The application context
   * @return The instance
   */
  public static final SortPreferences getInstance(Context context) {
    if (instance == null) {
      instance = new SortPreferences(
          context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Saving a preference with a string value
   *
   * @param key  The key of the preference
   * @param value The value of the preference
   */
  private void savePreference(final String key, final String value) {
    // The write runs on an AsyncTask, so reading right after setSongSortOrder may still return the
    // old value.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
        return null;
      }
    }.execute();
  }

  /**
   * @return The song sort order
   */
  public final String getSongSortOrder() {
    // Returns "title_key" until a value has been saved.
    return preferences.getString("song_sort_order",
        "title_key");
  }

  /**
   * Sets the song sort order
   *
   * @param value The song sort order
   */
  public void setSongSortOrder(String value) {
    savePreference("song_sort_order", value);
  }
}
