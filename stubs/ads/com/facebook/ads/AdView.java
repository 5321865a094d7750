/*
 * Stand-in for the Facebook Audience Network ad SDK, which is not served here: only what the app
 * calls. No ad ever loads or shows.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty view where a banner would be.
 */
public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
