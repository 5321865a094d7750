/*
 * Stand-in for the Facebook Audience Network ad SDK, which is not served here: only what the app
 * calls. No ad ever loads or shows.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
