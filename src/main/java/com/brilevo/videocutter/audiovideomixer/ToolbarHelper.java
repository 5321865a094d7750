/*
 * Static helpers that colour a toolbar's background and title, and a text view's text, from the
 * app's colour resources. A null view is skipped.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

/**
 * Applies the app's colours from colors.xml to a screen's toolbar and text.
 */
public final class ToolbarHelper {

    /**
     * Private so that no instance is made.
     */
    private ToolbarHelper() {
    }

    public static void styleToolbar(Toolbar toolbar, Activity activity) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.toolbarText));
        }
    }

    public static void styleTextView(Activity activity, TextView textView) {
        if (textView != null) {
            textView.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
        }
    }
}
